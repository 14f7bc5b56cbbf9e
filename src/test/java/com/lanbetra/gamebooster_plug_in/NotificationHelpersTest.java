/*
 * Exercises the notification helpers on their own under Robolectric: NotificationBuilder turning a
 * StatusBarNotification into a NotificationBean from its extras or from its content view,
 * NotificationUtils clearing the quiet notification, trimming text and resolving package contexts,
 * and NotificationPreference storing and toggling typed values. Notifications with text in their
 * extras come from NotificationMonitorTest.notification, which always posts with id 7. The builder
 * tests show that ongoing or no-clear notifications give no bean at all.
 */
package com.lanbetra.gamebooster_plug_in;

import static com.lanbetra.gamebooster_plug_in.NotificationMonitorTest.bold;
import static com.lanbetra.gamebooster_plug_in.NotificationMonitorTest.notification;
import static com.lanbetra.gamebooster_plug_in.TestGames.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.RemoteViews;

import com.lanbetra.gamebooster_plug_in.bean.NotificationBean;
import com.lanbetra.gamebooster_plug_in.util.NotificationBuilder;
import com.lanbetra.gamebooster_plug_in.util.NotificationPreference;
import com.lanbetra.gamebooster_plug_in.util.NotificationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelpersTest {
    @Before
    public void setUp() {
        // Drops the preference singleton left by an earlier test, so getInstanse below binds to
        // this test's application.
        TestGames.reset();
    }

    @Test
    public void builderTakesTitleTextAndKeyFromExtrasAndSkipsOngoing() {
        StatusBarNotification sbn = notification("com.chat", "Hi", "There");
        NotificationBean bean = new NotificationBuilder().buildNotification(app(), sbn);
        assertEquals("Hi", bean.getTitle());
        assertEquals("There", bean.getContent());
        assertEquals("com.chat", bean.getPkg());
        // The 7 is the id that NotificationMonitorTest.notification gives every
        // StatusBarNotification it builds.
        assertEquals(7, bean.getId());
        // Bold spans still compare equal to plain strings, so the bean holds plain String values
        // with the styling removed.
        bean = new NotificationBuilder().buildNotification(app(), notification("com.chat", bold("Hi"), bold("There")));
        assertEquals("Hi", bean.getTitle());
        assertEquals("There", bean.getContent());

        // The OR keeps the builder's own flags and adds ongoing, and that alone is enough for the
        // builder to return null.
        sbn.getNotification().flags |= Notification.FLAG_ONGOING_EVENT;
        assertNull(new NotificationBuilder().buildNotification(app(), sbn));
        // Flags now hold only FLAG_NO_CLEAR, with ongoing cleared, and the builder still returns
        // null, so either flag on its own makes it skip the notification.
        sbn.getNotification().flags = Notification.FLAG_NO_CLEAR;
        assertNull(new NotificationBuilder().buildNotification(app(), sbn));
    }

    @Test
    public void builderReadsTheContentViewWhenExtrasAreEmptyAndDropsActionTitles() {
        // A bare Notification has no title or text extras, so the builder must fall back to the
        // text views title_tv and content_tv inside contentView.
        Notification n = new Notification();
        n.contentView = new RemoteViews(app().getPackageName(), R.layout.notification_normal_rl);
        n.contentView.setTextViewText(R.id.title_tv, "Title");
        n.contentView.setTextViewText(R.id.content_tv, "Text");
        // The same Notification object is wrapped here, so later edits to n's actions and
        // contentView reach sbn without building a new one.
        StatusBarNotification sbn = new StatusBarNotification(app().getPackageName(), app().getPackageName(), 3, null, 0, 0, n,
                android.os.Process.myUserHandle(), null, 1L);
        NotificationBean bean = new NotificationBuilder().buildNotification(app(), sbn);
        assertEquals("Title", bean.getTitle());
        assertEquals("Text", bean.getContent().trim());

        // The action's title now equals the content text "Text", and the builder then leaves
        // content null.
        n.actions = new Notification.Action[] {new Notification.Action(0, "Text", null)};
        assertNull(new NotificationBuilder().buildNotification(app(), sbn).getContent());

        // Hidden text views give neither title nor text.
        n.contentView.setViewVisibility(R.id.title_tv, View.GONE);
        n.contentView.setViewVisibility(R.id.content_tv, View.GONE);
        // With both text views GONE, their text is not read and the title comes back null.
        assertNull(new NotificationBuilder().buildNotification(app(), sbn).getTitle());
    }

    @Test
    public void utilsClearTheQuietNotificationTrimContentAndMissPackages() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the quiet id first lets the test see postNotification remove it when it is
        // called with an empty package list and a count of 1.
        nm.notify(NotificationUtils.NOTIFICATION_ID_QUIET, new Notification());
        NotificationUtils.postNotification(app(), new ArrayList<String>(), 1);
        assertNull(shadowOf(nm).getNotification(NotificationUtils.NOTIFICATION_ID_QUIET));

        // Only the outer spaces go and the inner one stays; a null input comes back as null.
        assertEquals("a b", NotificationUtils.filterContent("  a b "));
        assertNull(NotificationUtils.filterContent(null));
        // A package unknown to the shadow package manager gives no context, while the app's own
        // package does.
        assertNull(NotificationUtils.createContext(app(), "com.not.installed"));
        assertNotNull(NotificationUtils.createContext(app(), app().getPackageName()));
    }

    @Test
    public void preferenceRoundTripsEachTypeAndToggles() {
        NotificationPreference prefs = NotificationPreference.getInstanse(app());
        prefs.putKeyInt("i", 3);
        // 1L << 40 is far above the int range, so the round trip shows the long is not cut down to
        // 32 bits.
        prefs.putKeyLong("l", 1L << 40);
        prefs.putKeyFloat("f", 1.5f);
        prefs.putKeyString("s", "x");
        prefs.putKeyBoolean("b", true);
        // A delta of 0 for Math.PI shows the double comes back with full precision.
        prefs.putKeyDouble("d", Math.PI);
        assertEquals(3, prefs.getKeyInt("i", 0));
        assertEquals(1L << 40, prefs.getKeyLong("l", 0));
        assertEquals(1.5f, prefs.getKeyFloat("f", 0), 0);
        assertEquals("x", prefs.getKeyString("s", null));
        assertTrue(prefs.getKeyBoolean("b", false));
        assertEquals(Math.PI, prefs.getKeyDouble("d", 0), 0);
        // A key that was never stored returns the given default, here 2.5.
        assertEquals(2.5, prefs.getKeyDouble("missing", 2.5), 0);

        // The first toggle flips the default false, stores true and returns it; the second flips
        // that back to false; the final read with default true returns false, which proves the
        // value was stored.
        assertTrue(prefs.toggleKeyBoolean("t", false));
        assertFalse(prefs.toggleKeyBoolean("t", false));
        assertFalse(prefs.getKeyBoolean("t", true));
    }
}
