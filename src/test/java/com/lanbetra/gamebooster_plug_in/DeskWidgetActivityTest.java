/*
 * Tests the desk screen that the home-screen shortcut starts. It covers the grid of saved games
 * followed by an "Add game" tile, the booster and picker entries, closing by a tap outside,
 * reloads, delete mode, and the spin before a game launches. setUp installs and saves two games,
 * builds the activity from a shortcut-like intent and runs the queued tasks. Each test therefore
 * reads a grid that is already filled.
 */
package com.lanbetra.gamebooster_plug_in;

import static com.lanbetra.gamebooster_plug_in.TestGames.install;
import static com.lanbetra.gamebooster_plug_in.TestGames.item;
import static com.lanbetra.gamebooster_plug_in.TestGames.labels;
import static com.lanbetra.gamebooster_plug_in.TestGames.runTasks;
import static com.lanbetra.gamebooster_plug_in.TestGames.save;
import static com.lanbetra.gamebooster_plug_in.TestGames.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeskWidgetActivityTest {
    private DeskWidgetActivity desk;
    private GridView grid;

    @Before
    public void setUp() {
        TestGames.reset();
        install("com.game.one", "Game One");
        install("com.game.two", "Game Two");
        save("com.game.one", "Game One");
        save("com.game.two", "Game Two");
        // As the home-screen shortcut starts it.
        Intent shortcut = new Intent(Intent.ACTION_MAIN).setClass(TestGames.app(), DeskWidgetActivity.class);
        desk = Robolectric.buildActivity(DeskWidgetActivity.class, shortcut).setup().get();
        // The games are loaded by a queued task, so the grid would still be empty if it were read
        // before this call.
        runTasks();
        grid = desk.findViewById(R.id.hroizontal_gridview_gv);
    }

    /**
     * Class name of the next activity the desk started. It throws a NullPointerException when
     * nothing was started, which makes the test fail.
     */
    private String nextStarted() {
        return shadowOf(desk).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsSavedGamesAndOpensTheAppThePickerOrCloses() {
        // The saved games appear in the order they were saved, and the add tile comes last.
        assertEquals(Arrays.asList("Game One", "Game Two", "Add game"), labels(grid, R.id.horzional_item_tv));
        View first = item(grid, 0);
        // measure(0, 0) passes UNSPECIFIED for both dimensions, so the item reports its natural
        // height. The grid is expected to be exactly two rows of that height.
        first.measure(0, 0);
        assertEquals(2 * first.getMeasuredHeight(), grid.getLayoutParams().height);

        // The booster area opens the main screen, and position 2, the add tile, opens the picker.
        // Neither action closes the desk; only a tap on the root view does.
        desk.findViewById(R.id.desk_booster_ll).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted());
        grid.performItemClick(null, 2, 0);
        assertEquals(InstallAppActivity.class.getName(), nextStarted());
        assertFalse(desk.isFinishing());
        desk.findViewById(R.id.rl_root).performClick();
        assertTrue(desk.isFinishing());
    }

    @Test
    public void reloadsShowEachGameOnceAndAGoneGameUnderItsPackage() {
        // A third saved game that is not installed.
        save("com.game.gone", "Game Gone");
        // Built without the shortcut intent. The pause and resume cause a second load on top of
        // the first.
        desk = Robolectric.buildActivity(DeskWidgetActivity.class).setup().pause().resume().get();
        runTasks();
        // Each game appears once, and the game that is not installed appears under its package
        // name.
        assertEquals(Arrays.asList("Game One", "Game Two", "com.game.gone", "Add game"),
                labels(desk.findViewById(R.id.hroizontal_gridview_gv), R.id.horzional_item_tv));
    }

    @Test
    public void deleteModeRemovesGamesAndEndsWhenOnlyAddMoreIsLeft() {
        // A long press turns on delete marks for the game tiles only. The add tile at position 2
        // keeps its mark hidden.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals(View.VISIBLE, item(grid, 1).findViewById(R.id.iv_delete).getVisibility());
        assertEquals(View.GONE, item(grid, 2).findViewById(R.id.iv_delete).getVisibility());
        // Back only ends delete mode. The screen keeps running.
        desk.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.GONE, item(grid, 0).findViewById(R.id.iv_delete).getVisibility());
        assertFalse(desk.isFinishing());

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        // Deleting Game Two leaves delete mode on for the game that remains.
        item(grid, 1).findViewById(R.id.iv_delete).performClick();
        runTasks();
        assertEquals(Arrays.asList("Game One", "Add game"), labels(grid, R.id.horzional_item_tv));
        assertEquals(View.VISIBLE, item(grid, 0).findViewById(R.id.iv_delete).getVisibility());
        // Removing the last game empties the saved list and leaves the add tile alone.
        item(grid, 0).findViewById(R.id.iv_delete).performClick();
        runTasks();
        assertEquals(Arrays.asList(), saved());
        assertEquals(Arrays.asList("Add game"), labels(grid, R.id.horzional_item_tv));
        // Delete mode is over, so a tap on "add more" opens the picker again.
        grid.performItemClick(null, 0, 0);
        assertEquals(InstallAppActivity.class.getName(), nextStarted());
    }

    @Test
    public void tappingAGameSpinsThenLaunchesItAndReportsFreedMemory() {
        // Position 1 is Game Two. The spin overlay appears at once, then disappears within 2.7 s
        // of main-looper time, after which the game's launch activity starts.
        grid.performItemClick(null, 1, 0);
        assertEquals(View.VISIBLE, desk.findViewById(R.id.rl_anim).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700));
        assertEquals(View.GONE, desk.findViewById(R.id.rl_anim).getVisibility());
        assertEquals("com.game.two.Main", nextStarted());
        // After the task that frees memory runs, a toast begins with the voidance_space text
        // followed by a space.
        runTasks();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(desk.getString(R.string.voidance_space) + " "));
    }
}
