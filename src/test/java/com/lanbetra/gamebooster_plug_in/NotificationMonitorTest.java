/*
 * Runs NotificationMonitor as a Robolectric service on a device where Game One is installed, saved
 * as a game and in front, with a chat app also installed. Each test posts notifications through
 * the shadow listener service and checks whether the monitor cancels them and reposts them itself
 * under id 1000 on "gamebooster_channel". The monitor learns which app is in front on its own
 * timer thread, so setUp and one test wait on its private currentPakage field, while queued
 * AsyncTasks run only at runTasks. Also supplies the bold and notification factories that
 * NotificationHelpersTest imports.
 */
package com.lanbetra.gamebooster_plug_in;

import static com.lanbetra.gamebooster_plug_in.TestGames.app;
import static com.lanbetra.gamebooster_plug_in.TestGames.install;
import static com.lanbetra.gamebooster_plug_in.TestGames.moveToFront;
import static com.lanbetra.gamebooster_plug_in.TestGames.runTasks;
import static com.lanbetra.gamebooster_plug_in.TestGames.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetra.gamebooster_plug_in.util.NotificationPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NotificationMonitorTest {
    /**
     * Kept so tearDown can destroy the service that setUp created.
     */
    private ServiceController<NotificationMonitor> controller;
    private NotificationMonitor monitor;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        // Must run before the service is created, so that the monitor sees a fresh preference
        // singleton and its AsyncTasks go into this test's queue.
        TestGames.reset();
        install("com.game.one", "Game One");
        install("com.chat", "Chat");
        // Saving puts Game One in the database of games; Chat is installed but never saved.
        save("com.game.one", "Game One");
        moveToFront("com.game.one");
        nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        controller = Robolectric.buildService(NotificationMonitor.class).create();
        monitor = controller.get();
        awaitFront("com.game.one"); // the first poll of the front app runs at once on the monitor's timer
    }

    /** Waits, up to 10 s, for the monitor's own timer thread to poll the front app. */
    private void awaitFront(String pkg) throws Exception {
        // Reads the private field by its exact name currentPakage, so renaming the field breaks
        // every test here.
        Field front = NotificationMonitor.class.getDeclaredField("currentPakage");
        front.setAccessible(true);
        // The loop stops as soon as the field matches; if it never does, the assert after it fails
        // and shows the last value seen.
        for (int i = 0; i < 100 && !pkg.equals(front.get(monitor)); i++) {
            Thread.sleep(100);
        }
        assertEquals(pkg, front.get(monitor));
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    static CharSequence bold(String text) {
        SpannableString styled = new SpannableString(text);
        // The span covers the whole text, from 0 to its length.
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
        return styled;
    }

    static StatusBarNotification notification(String pkg, CharSequence title, CharSequence text) {
        Notification n = new Notification.Builder(app(), "chat").setContentTitle(title).setContentText(text)
                .setSmallIcon(android.R.drawable.ic_dialog_info).build();
        // pkg fills both the package and the op package, with id 7, post time 1 and the current
        // user.
        return new StatusBarNotification(pkg, pkg, 7, null, 0, 0, n, android.os.Process.myUserHandle(), null, 1L);
    }

    private void post(String pkg) {
        post(notification(pkg, "Hi", "There"));
    }

    private void post(StatusBarNotification sbn) {
        // Adding the notification to the shadow's active list first lets getActiveNotifications
        // show whether the monitor cancelled it, and runTasks then drains any work the post
        // started.
        shadowOf(monitor).addActiveNotification(sbn);
        monitor.onNotificationPosted(sbn);
        runTasks();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void mutesAnotherAppsNotificationWhileASavedGameIsInFront() {
        NotificationPreference.getInstanse(app()).putKeyBoolean(NotificationPreference.IS_FORBID_NOTIFICATION, true);
        post("com.chat");

        // No active notifications left means the monitor cancelled the chat notification.
        assertEquals(0, monitor.getActiveNotifications().length);
        Notification reposted = shadowOf(nm).getNotification(1000);
        assertEquals("gamebooster_channel", reposted.getChannelId());
        // Applying the RemoteViews inflates a real view, so the reposted title, text and icon can
        // be read back.
        View shown = reposted.contentView.apply(app(), new FrameLayout(app()));
        assertEquals("Hi", text(shown, R.id.title_tv));
        assertEquals("There", text(shown, R.id.content_tv));
        assertNotNull(((ImageView) shown.findViewById(R.id.icon_iv)).getDrawable());
    }

    @Test
    public void repostsAStyledTitleAndText() {
        NotificationPreference.getInstanse(app()).putKeyBoolean(NotificationPreference.IS_FORBID_NOTIFICATION, true);
        post(notification("com.chat", bold("Hi"), bold("There")));

        assertEquals(0, monitor.getActiveNotifications().length);
        View shown = shadowOf(nm).getNotification(1000).contentView.apply(app(), new FrameLayout(app()));
        assertEquals("Hi", text(shown, R.id.title_tv));
        assertEquals("There", text(shown, R.id.content_tv));
    }

    @Test
    public void leavesNotificationsAloneWhenOffFromTheGameOrNoGameInFront() throws Exception {
        post("com.chat"); // the switch is off by default
        assertNull(shadowOf(nm).getNotification(1000));

        NotificationPreference.getInstanse(app()).putKeyBoolean(NotificationPreference.IS_FORBID_NOTIFICATION, true);
        // A notification from the saved game that is itself in front is not reposted.
        post("com.game.one");
        assertNull(shadowOf(nm).getNotification(1000));

        // A package that is not saved as a game comes to front, and the wait makes sure the
        // monitor's timer has seen it before posting.
        moveToFront("com.browser");
        awaitFront("com.browser");
        post("com.chat");
        assertNull(shadowOf(nm).getNotification(1000));
        // All three posts are still active, so the monitor cancelled none of them in any of the
        // three cases.
        assertEquals(3, monitor.getActiveNotifications().length);
    }
}
