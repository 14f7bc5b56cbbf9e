/*
 * Tests the app picker. It checks which installed apps it lists, and that picking one saves it,
 * shows a message, returns RESULT_OK and updates the main grid. It also checks that closing the
 * picker clears the ad helper's views, that a database upgrade from 1 to 2 drops the saved games,
 * and that an uninstall broadcast deletes only that game's row.
 */
package com.lanbetra.gamebooster_plug_in;

import static com.lanbetra.gamebooster_plug_in.TestGames.app;
import static com.lanbetra.gamebooster_plug_in.TestGames.install;
import static com.lanbetra.gamebooster_plug_in.TestGames.labels;
import static com.lanbetra.gamebooster_plug_in.TestGames.runTasks;
import static com.lanbetra.gamebooster_plug_in.TestGames.save;
import static com.lanbetra.gamebooster_plug_in.TestGames.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.lanbetra.gamebooster_plug_in.ad.AdHelper;
import com.lanbetra.gamebooster_plug_in.database.GameBoosterDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InstallAppActivityTest {
    @Before
    public void setUp() {
        TestGames.reset();
    }

    @Test
    public void pickingAnAppSavesItAndTheGridShowsIt() {
        install("com.game.beta", "Beta");
        install("com.game.alpha", "Alpha");
        install("com.game.saved", "Saved");
        // Flagged as a system app, so the picker must leave it out.
        install("com.android.system", "System", ApplicationInfo.FLAG_SYSTEM);
        // Already saved, so it is left out of the list as well.
        save("com.game.saved", "Saved");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        runTasks();

        GridView grid = main.get().findViewById(R.id.gridview_gv);
        // The last tile of the main grid is the add tile. Tapping it starts the picker for a
        // result.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(InstallAppActivity.class.getName(), request.intent.getComponent().getClassName());
        // Built from the request intent, as the system would start it.
        InstallAppActivity picker = Robolectric.buildActivity(InstallAppActivity.class, request.intent).setup().get();
        runTasks();

        // Launchable, not system, not saved, by name; the app itself is launchable too.
        ListView list = picker.findViewById(R.id.appinfo_lv);
        // Only launchable, non-system, unsaved apps, sorted by label. The last entry is this app's
        // own launcher entry.
        assertEquals(Arrays.asList("Alpha", "Beta", "Game Booster"), labels(list, R.id.appinfo_tv));
        // Picking Alpha drops it from the list, appends it after the already saved game, shows the
        // added message and sets RESULT_OK for the caller.
        list.performItemClick(null, 0, 0);
        runTasks();
        assertEquals(Arrays.asList("Beta", "Game Booster"), labels(list, R.id.appinfo_tv));
        assertEquals(Arrays.asList("com.game.saved", "com.game.alpha"), saved());
        assertEquals(picker.getString(R.string.game_add_message), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Its start pulls the house ad at once for a non-pro install.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.adlayout_fl).getVisibility());

        // Delivering the result and then resuming the main screen reloads its grid: saved games in
        // order, then the add tile.
        shadowOf(main.get()).receiveResult(request.intent, Activity.RESULT_OK, null);
        main.pause().resume();
        runTasks();
        assertEquals(Arrays.asList("Saved", "Alpha", "Add game"), labels(grid, R.id.ItemTextView));
    }

    @Test
    public void closingThePickerReleasesItsAdViews() {
        // Runs the full lifecycle through destroy.
        Robolectric.buildActivity(InstallAppActivity.class).setup().pause().stop().destroy();
        // The ad helper's singleton, read by reflection. After destroy neither its adView nor its
        // adLayout field may still hold a view.
        Object ads = ReflectionHelpers.getStaticField(AdHelper.class, "instance");
        assertNull(ReflectionHelpers.getField(ads, "adView"));
        assertNull(ReflectionHelpers.getField(ads, "adLayout"));
    }

    @Test
    public void databaseUpgradeRecreatesTheGamesTable() {
        save("com.game.one", "Game One");
        SQLiteOpenHelper helper = ReflectionHelpers.getField(new GameBoosterDatabase(app()), "_helper");
        // Upgrades from version 1 to 2 directly through the open helper.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        helper.close();
        save("com.game.two", "Game Two");
        // Only the game saved after the upgrade remains. The earlier row is gone, and the table
        // accepts new rows again.
        assertEquals(Arrays.asList("com.game.two"), saved());
    }

    @Test
    public void uninstallingASavedGameDeletesOnlyItsRow() {
        save("com.game.one", "Game One");
        save("com.game.two", "Game Two");
        // The system resolves the receiver from the manifest's filter (action and package scheme)
        // and delivers to it; Robolectric's own delivery ignores a filter's data, hence the target.
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.game.one"));
        // The first receiver that matches the removal intent. The test fails here if the manifest
        // declares none.
        ActivityInfo receiver = app().getPackageManager().queryBroadcastReceivers(removed, 0).get(0).activityInfo;
        app().sendBroadcast(removed.setClassName(receiver.packageName, receiver.name));
        shadowOf(Looper.getMainLooper()).idle();
        // Only com.game.one's row is deleted. com.game.two stays saved.
        assertEquals(Arrays.asList("com.game.two"), saved());
    }
}
