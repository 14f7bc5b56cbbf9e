/*
 * Checks three utility classes. RamUtil's figures are compared with the real /proc files of the
 * machine running the tests and with a shadow ActivityManager. NetSpeedUtil's timer is checked
 * through a main-looper Handler, with messages delivered only when the test idles that looper.
 * StatusbarUtil's setters are checked on a view tree built by hand with the ids they look up, and
 * on a plain Activity that has none of those ids.
 */
package com.lanbetra.gamebooster_plug_in;

import static com.lanbetra.gamebooster_plug_in.TestGames.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanbetra.gamebooster_plug_in.util.NetSpeedUtil;
import com.lanbetra.gamebooster_plug_in.util.RamUtil;
import com.lanbetra.gamebooster_plug_in.util.StatusbarUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test
    public void ramFiguresComeFromMeminfoAndTheActivityManager() throws IOException {
        try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // The first line of /proc/meminfo is MemTotal in kB; stripping every non-digit leaves
            // that number, and times 1024 gives bytes.
            long kb = Long.parseLong(meminfo.readLine().replaceAll("\\D", ""));
            assertEquals(kb * 1024, RamUtil.getTotalRam());
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // The value set on the shadow comes back unchanged, which shows getFreeRam returns
        // availMem as it is.
        info.availMem = 123456789L;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals(123456789L, RamUtil.getFreeRam(app()));
        // statm counts 4 KB pages; a failed read of a missing process is -1 pages, scaled like any other.
        int pid = (int) ProcessHandle.current().pid();
        try (BufferedReader statm = new BufferedReader(new FileReader("/proc/" + pid + "/statm"))) {
            // The second field of statm is resident pages, and 4096 bytes per page gives bytes;
            // the tolerance of a tenth allows for resident memory changing between the two reads.
            long bytes = Long.parseLong(statm.readLine().split(" ")[1]) * 4096;
            assertEquals(bytes, RamUtil.getProcessResidentRam(pid), bytes / 10);
        }
        // No Linux pid reaches Integer.MAX_VALUE, so this read fails.
        assertEquals(-4096, RamUtil.getProcessResidentRam(Integer.MAX_VALUE));
    }

    @Test
    public void speedTimerPostsToTheHandlerUntilStopped() throws InterruptedException {
        List<Message> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the looper recycles msg once handleMessage returns.
                got.add(Message.obtain(msg));
            }
        };
        // Delay 0 fires at once, every 20 ms, and each message uses what 7; every setter returns
        // the same object, so the calls chain.
        NetSpeedUtil chosen = new NetSpeedUtil(handler).setDelayTime(0).setPeriodTime(20).setHanderWhat(7);
        chosen.startSpeedTimer(app());
        awaitMessage(got);
        assertEquals(7, got.get(0).what);
        // obj carries the speed as text ending in "b/s".
        assertTrue(((String) got.get(0).obj).endsWith("b/s"));
        chosen.stopSpeedTimer();
        // The first wait and idle deliver messages posted before the stop; after clearing, another
        // 100 ms (five periods of 20 ms) must bring none.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        got.clear();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(got.isEmpty());

        // Without setHanderWhat, messages use NET_SPEED_TIMER_DEFAULT as their what.
        new NetSpeedUtil(handler).setDelayTime(0).startSpeedTimer(app());
        awaitMessage(got);
        assertEquals(NetSpeedUtil.NET_SPEED_TIMER_DEFAULT, got.get(0).what);
    }

    private static void awaitMessage(List<Message> got) throws InterruptedException {
        // Up to 500 tries of 20 ms, about 10 s; the timer thread only posts, and messages reach
        // handleMessage when the main looper is idled here.
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(!got.isEmpty());
    }

    @Test
    public void statusViewsAreSetOnATreeWithTheirIdsAndSkippedWithout() {
        Context context = app();
        FrameLayout frame = new FrameLayout(context);
        // The frame itself carries progressbar_fl, and findViewById matches the view it is called
        // on, so the frame is both the root and the view being hidden.
        frame.setId(R.id.progressbar_fl);
        ProgressBar wheel = new ProgressBar(context);
        wheel.setId(R.id.progressbar_circle_pb);
        TextView progressText = new TextView(context);
        progressText.setId(R.id.progressbar_tv);
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setId(R.id.progressbar_horizontal_pb);
        LinearLayout status = new LinearLayout(context);
        status.setId(R.id.statusbar_ll);
        TextView left = new TextView(context);
        left.setId(R.id.statusbar_left_tv);
        // Starts GONE so the later check shows setStatusbarLeftText makes it visible as well as
        // setting its text.
        left.setVisibility(View.GONE);
        status.addView(left);
        frame.addView(wheel);
        frame.addView(progressText);
        frame.addView(bar);
        frame.addView(status);

        StatusbarUtil.setProgressbarVisible(frame, false);
        StatusbarUtil.setProgressWheelVisible(frame, false);
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(View.GONE, wheel.getVisibility());
        StatusbarUtil.setProgressbarVisible(frame, true);
        assertEquals(View.VISIBLE, frame.getVisibility());
        StatusbarUtil.setProgressbarText(frame, "50%");
        assertEquals("50%", progressText.getText().toString());
        // Sets max 200 and progress 150 on the horizontal bar found by its id.
        StatusbarUtil.setProgressbarProgress(frame, 150, 200);
        assertEquals(200, bar.getMax());
        assertEquals(150, bar.getProgress());
        StatusbarUtil.setStatusbarLeftText(status, "ready");
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals("ready", left.getText().toString());

        // A plain Activity has none of these ids, so the calls below must pass over the missing
        // views; reaching the assert shows none of them threw.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        StatusbarUtil.setProgressbarVisible(plain, true);
        StatusbarUtil.setProgressbarProgress(plain, 1, 2);
        StatusbarUtil.setStatusbarLeftText(plain, "x");
        StatusbarUtil.setWindowStatusBarColor(plain);
        // The window's status bar takes the colour #498dfc.
        assertEquals(Color.parseColor("#498dfc"), plain.getWindow().getStatusBarColor());
    }
}
