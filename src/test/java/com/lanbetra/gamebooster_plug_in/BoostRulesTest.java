/*
 * Checks the process kill pass of KillPorcess against the shadowed ActivityManager, and checks
 * that switching to an app with no launch intent starts no activity. Each kill check reads the one
 * package the shadow recorded.
 */
package com.lanbetra.gamebooster_plug_in;

import static com.lanbetra.gamebooster_plug_in.TestGames.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.lanbetra.gamebooster_plug_in.process.KillPorcess;
import com.lanbetra.gamebooster_plug_in.util.OpenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BoostRulesTest {
    /**
     * Builds a process entry with pid 1 for the given packages. The process name may differ from
     * every package it lists, as it does for a shared ':remote' process.
     */
    private static ActivityManager.RunningAppProcessInfo process(String name, String... pkgs) {
        return new ActivityManager.RunningAppProcessInfo(name, 1, pkgs);
    }

    @Test
    public void killPassSparesTheWhitelistAndTheAppAndMatchesSharedProcessesByName() {
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // The last kill is what Robolectric records, so each spared process comes after a killed one.
        shadowOf(am).setProcesses(Arrays.asList(
                process("com.idle.app", "com.idle.app"),
                process("com.android.phone", "com.android.phone"),
                process(app().getPackageName(), app().getPackageName())));
        // Robolectric's free memory stays the same, so nothing is reported freed.
        assertEquals(0, new KillPorcess(app()).killPro());
        // The idle app comes before the phone process and this app, so this result means neither
        // of the later two was killed.
        assertEquals("com.idle.app", shadowOf(am).getBackgroundPackage());

        shadowOf(am).setProcesses(Arrays.asList(
                process("com.shared.two:remote", "com.shared.two", "com.shared.one")));
        // A single process hosting two packages. Its name carries com.shared.two before ':remote'.
        new KillPorcess(app()).killPro();
        // The package recorded is com.shared.two, the one matching the process name, rather than
        // com.shared.one, the other package it hosts.
        assertEquals("com.shared.two", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void switchingToAnAppWithoutLaunchIntentStartsNothing() {
        OpenActivity.switchApp(app(), "com.not.installed");
        // The package is not installed, so it has no launch intent and nothing is queued as
        // started.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
