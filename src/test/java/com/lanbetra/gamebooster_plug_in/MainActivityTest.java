/*
 * Tests the main screen. It covers the grid of saved games with the add tile, reloads, delete
 * mode, the spin before a game launches, the home-screen shortcut dialog, the pro check with its
 * house ad, and loading when a background task runs inside execute(). start builds the activity
 * through setup and runs the queued tasks, so the grid is filled before it is read. tiles reads
 * the labels of the grid tiles.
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanbetra.gamebooster_plug_in.ad.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so a test can drive pause and resume after start.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TestGames.reset();
    }

    /**
     * Builds the activity through setup, then runs the queued loading tasks so the grid holds its
     * tiles.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        runTasks();
        return controller.get();
    }

    private static GridView grid(MainActivity activity) {
        return activity.findViewById(R.id.gridview_gv);
    }

    private static List<String> tiles(MainActivity activity) {
        return labels(grid(activity), R.id.ItemTextView);
    }

    @Test
    public void gridShowsSavedGamesThenAddTile() {
        install("com.game.one", "Game One");
        install("com.game.two", "Game Two");
        save("com.game.one", "Game One");
        save("com.game.two", "Game Two");
        MainActivity activity = start();

        // Saved games appear in the order they were saved, followed by the add tile. The empty
        // text stays hidden.
        assertEquals(Arrays.asList("Game One", "Game Two", "Add game"), tiles(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.emptytv).getVisibility());
        // The latest dialog is the loading one. It must already be closed once the grid is filled.
        MaterialDialog loading = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertFalse(loading.isShowing());
    }

    @Test
    public void reloadsShowEachGameOnceAndAGoneGameUnderItsPackage() {
        install("com.game.one", "Game One");
        save("com.game.one", "Game One");
        save("com.game.gone", "Game Gone");
        start();
        controller.pause().resume().pause().resume(); // two reloads queued before either runs
        runTasks();
        // Despite two reloads, each game appears once. A saved game that is not installed appears
        // under its package name.
        assertEquals(Arrays.asList("Game One", "com.game.gone", "Add game"), tiles(controller.get()));
    }

    @Test
    public void gridWithoutGamesShowsOnlyAddTileAndEmptyText() {
        MainActivity activity = start();
        // With no saved games there is only the add tile, and the empty text is shown.
        assertEquals(Arrays.asList("Add game"), tiles(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptytv).getVisibility());
    }

    @Test
    public void longPressShowsDeleteMarksAndAMarkRemovesTheGame() {
        install("com.game.one", "Game One");
        install("com.game.two", "Game Two");
        save("com.game.one", "Game One");
        save("com.game.two", "Game Two");
        MainActivity activity = start();
        GridView grid = grid(activity);

        // A long press marks the game tiles. The add tile at position 2 gets no mark.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals(View.VISIBLE, item(grid, 0).findViewById(R.id.delete_markView).getVisibility());
        assertEquals(View.GONE, item(grid, 2).findViewById(R.id.delete_markView).getVisibility());

        // Tapping the mark on position 0 deletes com.game.one from the database and from the grid.
        item(grid, 0).findViewById(R.id.delete_markView).performClick();
        runTasks();
        assertEquals(Arrays.asList("com.game.two"), saved());
        assertEquals(Arrays.asList("Game Two", "Add game"), tiles(activity));

        // A tap outside the grid, then back, each leave delete mode; back then closes the screen.
        activity.findViewById(R.id.outhandl_fl).performClick();
        assertEquals(View.GONE, item(grid, 0).findViewById(R.id.delete_markView).getVisibility());
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        // The first back ends delete mode and leaves the screen open. The second back finishes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.GONE, item(grid, 0).findViewById(R.id.delete_markView).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAGameSpinsThenLaunchesItAndReportsFreedMemory() {
        install("com.game.one", "Game One");
        save("com.game.one", "Game One");
        MainActivity activity = start();
        View overlay = activity.findViewById(R.id.rl_anim);

        // The tap starts the spin, and no activity is started yet.
        grid(activity).performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Within 2.7 s of main-looper time the overlay hides and the game's launch activity
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700));
        assertEquals(View.GONE, overlay.getVisibility());
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.game.one.Main", launched.getComponent().getClassName());
        // After the memory task runs, the toast text is the voidance_space text, a space, and a
        // non-empty amount.
        runTasks();
        String prefix = activity.getString(R.string.voidance_space) + " ";
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(prefix));
        assertTrue(ShadowToast.getTextOfLatestToast().length() > prefix.length());
    }

    /**
     * Opens the shortcut dialog from the title bar action. It fails unless the dialog carries the
     * shortcut title.
     */
    private MaterialDialog openShortcutDialog(MainActivity activity) {
        activity.findViewById(R.id.titlebar_action_ll).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.creat_shortcut_title), dialog.getTitleView().getText().toString());
        return dialog;
    }

    private List<Intent> broadcasts() {
        // Every broadcast the application has sent so far, in sending order.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shortcutYesReplacesTheShortcutWithTheComposedGameIcons() {
        install("com.game.one", "Game One");
        save("com.game.one", "Game One");
        MainActivity activity = start();
        openShortcutDialog(activity).getActionButton(DialogAction.POSITIVE).performClick();

        List<Intent> sent = broadcasts();
        // Yes sends two broadcasts last: one that uninstalls the old shortcut, then one that
        // installs the new shortcut.
        Intent uninstall = sent.get(sent.size() - 2);
        Intent installed = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", uninstall.getAction());
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", installed.getAction());
        assertEquals("Game Booster", installed.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The new shortcut opens DeskWidgetActivity with ACTION_MAIN.
        Intent target = installed.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(DeskWidgetActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, target.getAction());
        // One game: its icon fills the top left quarter, the rest stays clear.
        Bitmap icon = installed.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        // With an icon size of 48, for example, pixel (12, 12) lies in the top left 24 x 24 cell
        // that holds the one game's icon. Pixel (36, 36) lies in the empty bottom right cell and
        // stays transparent, which reads as 0.
        int size = icon.getWidth();
        assertNotEquals(0, icon.getPixel(size / 4, size / 4));
        assertEquals(0, icon.getPixel(size * 3 / 4, size * 3 / 4));
    }

    @Test
    public void shortcutWithoutGamesUsesTheDefaultIconAndLaterSendsNothing() {
        MainActivity activity = start();
        int before = broadcasts().size();
        // No sends no broadcast.
        openShortcutDialog(activity).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(before, broadcasts().size());

        // With no saved games, yes uses the shortcut_default drawable, compared pixel by pixel.
        openShortcutDialog(activity).getActionButton(DialogAction.POSITIVE).performClick();
        Bitmap icon = broadcasts().get(broadcasts().size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        assertTrue(icon.sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.shortcut_default)));
    }

    @Test
    public void notProAsksTheProAppAndShowsTheHouseAdThatOpensTheStore() {
        MainActivity activity = start();
        // Not pro: a com.pro.provider request is broadcast when the screen starts.
        assertTrue(broadcasts().stream().anyMatch(i -> "com.pro.provider".equals(i.getAction())));
        View ad = activity.findViewById(R.id.adlayout_fl);
        // The house ad is hidden at first.
        assertEquals(View.GONE, ad.getVisibility());

        // The house ad shows within 1.2 s. Tapping it opens a VIEW intent whose data ends with the
        // id of the full version.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(View.VISIBLE, ad.getVisibility());
        ad.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=lanbetra.toolbox.full"));
    }

    @Test
    public void proAnswerThroughTheReceiverStopsTheRequestAndTheAd() {
        // The pro app's answer goes through the receiver, which sets the pro flag before the
        // screen starts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.pro.provider.result"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceHelper.isPro(RuntimeEnvironment.getApplication()));

        MainActivity activity = start();
        // Pro: no request is broadcast, and the ad stays hidden past 1.2 s.
        assertFalse(broadcasts().stream().anyMatch(i -> "com.pro.provider".equals(i.getAction())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(View.GONE, activity.findViewById(R.id.adlayout_fl).getVisibility());
    }

    @Test
    public void gridsLoadWhenTheLoadingTaskRunsBeforeExecuteReturns() {
        // As a fast background thread may: doInBackground, which reads the task, runs inside execute().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        install("com.game.one", "Game One");
        install("com.game.two", "Game Two");
        save("com.game.one", "Game One");

        // Only the saved game is shown, followed by the add tile, even though the task ran inside
        // execute().
        assertEquals(Arrays.asList("Game One", "Add game"), tiles(start()));
        DeskWidgetActivity desk = Robolectric.buildActivity(DeskWidgetActivity.class).setup().get();
        runTasks();
        // The desk grid loads the same way under the inline executor.
        assertEquals(Arrays.asList("Game One", "Add game"),
                labels(desk.findViewById(R.id.hroizontal_gridview_gv), R.id.horzional_item_tv));
        InstallAppActivity picker = Robolectric.buildActivity(InstallAppActivity.class).setup().get();
        runTasks();
        ListView list = picker.findViewById(R.id.appinfo_lv);
        // The picker lists the unsaved launchable apps by label: this app first, then Game Two.
        assertEquals(Arrays.asList("Game Booster", "Game Two"), labels(list, R.id.appinfo_tv));
    }
}
