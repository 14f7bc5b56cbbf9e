/*
 * Tests the foreground service that the application starts. It covers the swipe notification, the
 * polling that boosts a saved game once it comes to the front, and how a missing usage-access
 * grant leaves the front app unknown. Each test creates the service from the intent the
 * application queued, as the system would, and tearDown destroys any service a test created.
 */
package com.lanbetra.gamebooster_plug_in;

import static com.lanbetra.gamebooster_plug_in.TestGames.app;
import static com.lanbetra.gamebooster_plug_in.TestGames.hasQueuedTasks;
import static com.lanbetra.gamebooster_plug_in.TestGames.install;
import static com.lanbetra.gamebooster_plug_in.TestGames.moveToFront;
import static com.lanbetra.gamebooster_plug_in.TestGames.runTasks;
import static com.lanbetra.gamebooster_plug_in.TestGames.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetra.gamebooster_plug_in.util.SystemUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGames.DeviceToast.class)
public class ForbidNotifyServiceTest {
    /**
     * Set by startFromApp. It stays null in a test that never starts the service, so tearDown
     * skips it.
     */
    private ServiceController<ForbidNotifyService> service;

    @Before
    public void setUp() {
        TestGames.reset();
        // AssistService is bound for real, as the system would.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Creates the service the application started, as the system would. */
    private ForbidNotifyService startFromApp() {
        // The next started service must be this one, started by the application itself.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(ForbidNotifyService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(ForbidNotifyService.class, started).create();
        // Runs the main-looper work queued during create before the test inspects the service.
        shadowOf(Looper.getMainLooper()).idle();
        return service.get();
    }

    /** Waits, up to 15 s, for the 2 s poll (the first comes after 5 s) to queue its look-up of the saved games. */
    private static void awaitPoll() throws InterruptedException {
        // 150 tries of 100 ms make up the 15 s limit. The loop stops as soon as a task is queued.
        for (int i = 0; i < 150 && !hasQueuedTasks(); i++) {
            Thread.sleep(100);
        }
        // Fails when the wait ran out. Otherwise it runs the queued look-up of the saved games.
        assertTrue(hasQueuedTasks());
        runTasks();
    }

    private static String boostToastText() {
        // The boost toast uses a custom LinearLayout view whose last child is the TextView holding
        // the message.
        LinearLayout toast = (LinearLayout) ShadowToast.getLatestToast().getView();
        return ((TextView) toast.getChildAt(toast.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void runsInTheForegroundWithTheSwipeNotificationOpeningMainActivity() {
        ForbidNotifyService running = startFromApp();
        Notification notification = shadowOf(running).getLastForegroundNotification();
        assertEquals(R.layout.notifier_swipe, notification.contentView.getLayoutId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertFalse(shadowOf(running).isForegroundStopped());
    }

    @Test
    public void boostsASavedGameOnceWhenItComesToTheFront() throws InterruptedException {
        install("com.game.one", "Game One");
        save("com.game.one", "Game One");
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // A background process with pid 42. The boost's kill pass should record its package.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo("com.idle.app", 42, new String[] {"com.idle.app"});
        shadowOf(am).setProcesses(Arrays.asList(background));
        moveToFront("com.game.one");
        startFromApp();

        // After the first poll, the idle app has been killed and exactly one toast has been shown.
        awaitPoll();
        assertEquals("com.idle.app", shadowOf(am).getBackgroundPackage());
        assertEquals(1, ShadowToast.shownToastCount());
        String text = boostToastText();
        // The toast names the game, gives the boost text, then a number with B or kB, for example
        // "Game One <boost text> 12.5 kB".
        assertTrue(text, text.matches("Game One " + app().getString(R.string.boost_toast_text) + " [\\d.]+ k?B"));

        // Still in front on the next poll: nothing new. Then an app that is not saved: no boost.
        Thread.sleep(2500);
        // After 2.5 s the next 2 s poll has run with the same game still in front, and it queued
        // no look-up.
        assertFalse(hasQueuedTasks());
        // An app that was never saved comes to the front. Its look-up runs, but the toast count
        // stays at 1.
        moveToFront("com.not.saved");
        awaitPoll();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutUsageAccessTheFrontAppStaysUnknown() {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // The shadow starts with usage access allowed. Setting MODE_DEFAULT makes the check false,
        // because only MODE_ALLOWED counts as granted.
        assertTrue(SystemUtil.isHasGetOtherAppInfoPermission(app()));
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_DEFAULT);
        assertFalse(SystemUtil.isHasGetOtherAppInfoPermission(app()));
        // The system then reports no usage events, so no app is seen in front.
        assertEquals("", ForbidNotifyService.getLauncherTopApp(app()));
    }
}
