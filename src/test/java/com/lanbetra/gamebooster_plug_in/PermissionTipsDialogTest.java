/*
 * Checks that PermissionTipsDialog opens as a full-width window at the bottom of the screen, that
 * its hand image moves while the guide is open, and that pressing ll_anim_close finishes the
 * activity and holds the hand where it was.
 */
package com.lanbetra.gamebooster_plug_in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lanbetra.gamebooster_plug_in.view.PermissionTipsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PermissionTipsDialogTest {
    @Test
    public void opensAtTheBottomAnimatingAndCloseFinishesIt() {
        // Not made visible: under Robolectric a drawn window with an endless animation never idles.
        PermissionTipsDialog guide = Robolectric.buildActivity(PermissionTipsDialog.class)
                .create().start().postCreate(null).resume().get();
        WindowManager.LayoutParams lp = guide.getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, lp.gravity);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, lp.width);

        View hand = guide.findViewById(R.id.iv_hand);
        // Idling the main looper for 700 ms moves the animation clock forward, so a nonzero
        // translation shows the hand has moved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        float moving = hand.getTranslationX();
        assertNotEquals(0f, moving);

        guide.findViewById(R.id.ll_anim_close).performClick();
        assertTrue(guide.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // After the close and 400 ms more the translation is unchanged, so the hand animation no
        // longer runs.
        assertEquals(moving, hand.getTranslationX(), 0);
    }
}
