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
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TestGames.pauseTasks();
    }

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

        assertEquals(Arrays.asList("Game One", "Game Two", "Add game"), tiles(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.emptytv).getVisibility());
        MaterialDialog loading = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertFalse(loading.isShowing());
    }

    @Test
    public void gridWithoutGamesShowsOnlyAddTileAndEmptyText() {
        MainActivity activity = start();
        assertEquals(Arrays.asList("Add game"), tiles(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptytv).getVisibility());
    }
}
