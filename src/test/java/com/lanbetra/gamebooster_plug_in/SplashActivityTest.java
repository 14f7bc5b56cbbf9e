/*
 * Starts SplashActivity with the launcher's ACTION_MAIN intent and checks that it starts
 * MainActivity and finishes itself. It then builds MainActivity from that captured intent, runs
 * its queued tasks and prints the shown title, the labels of the grid's tiles and the empty text,
 * or "hidden" when the empty text is not visible.
 */
package com.lanbetra.gamebooster_plug_in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start as the launcher makes it; the README's start command runs this and prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void launchOpensMainActivityAndFinishes() {
        // Fresh task queue, so MainActivity's AsyncTasks wait until runTasks below and the printed
        // screen shows their results.
        TestGames.reset();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building from the captured intent starts MainActivity exactly as the splash asked for
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestGames.runTasks();
        // Only printed, not asserted; TestGames.labels builds each grid item view through the
        // adapter and reads its ItemTextView.
        System.out.println("Shown: " + main.getLocalClassName()
                + " | title: " + ((TextView) main.findViewById(R.id.title_tv)).getText()
                + " | tiles: " + TestGames.labels((GridView) main.findViewById(R.id.gridview_gv), R.id.ItemTextView)
                + " | empty text: " + (main.findViewById(R.id.emptytv).getVisibility() == View.VISIBLE
                        ? ((TextView) main.findViewById(R.id.emptytv)).getText() : "hidden"));
    }
}
