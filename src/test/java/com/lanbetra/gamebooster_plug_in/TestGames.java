package com.lanbetra.gamebooster_plug_in;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetra.gamebooster_plug_in.database.GameBoosterDatabase;
import com.lanbetra.gamebooster_plug_in.util.NotificationPreference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Set-up shared by the tests: installed apps, saved games, and the app's AsyncTasks held in a queue. */
final class TestGames {
    private static PausedExecutorService tasks;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Drops the settings singleton an earlier test's application left behind. From here on the
     * app's AsyncTasks wait until runTasks, so each test decides when they run.
     */
    static void reset() {
        ReflectionHelpers.setStaticField(NotificationPreference.class, "sNotificationPreference", null);
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    static boolean hasQueuedTasks() {
        return tasks.hasQueuedTasks();
    }

    /** Runs the queued background work and what it posts to the main thread until both are idle. */
    static void runTasks() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasks.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void install(String pkg, String label) {
        install(pkg, label, 0);
    }

    /** Installs an app with a launcher activity. */
    static void install(String pkg, String label, int flags) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.flags = flags;
        app.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.applicationInfo = app;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        shadowOf(app().getPackageManager()).installPackage(info);
        shadowOf(app().getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, activity.name), launcher);
    }

    /** A usage event that puts the app in front now, as the device would record it. */
    static void moveToFront(String pkg) {
        UsageStatsManager usage = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    static void save(String pkg, String appName) {
        GameBoosterDatabase db = new GameBoosterDatabase(app());
        db.open();
        db.insert(appName, pkg);
        db.close();
    }

    static List<String> saved() {
        GameBoosterDatabase db = new GameBoosterDatabase(app());
        db.open();
        List<String> pkgs = new ArrayList<>();
        Cursor cursor = db.getAll();
        while (cursor.moveToNext()) {
            pkgs.add(cursor.getString(cursor.getColumnIndex(GameBoosterDatabase.KEY_PKGNAME)));
        }
        cursor.close();
        db.close();
        return pkgs;
    }

    /** The text each item of the adapter view shows in textId. */
    static List<String> labels(AdapterView<?> list, int textId) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((TextView) item(list, i).findViewById(textId)).getText().toString());
        }
        return labels;
    }

    static View item(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * A device's text toast: its view is a LinearLayout holding the message, which the app's boost
     * toast adds its icon and text to. Robolectric's own toast has no view.
     */
    @Implements(Toast.class)
    public static class DeviceToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = new Toast(context);
            LinearLayout view = new LinearLayout(context);
            TextView message = new TextView(context);
            message.setText(text);
            view.addView(message);
            toast.setView(view);
            toast.setDuration(duration);
            return toast;
        }
    }
}
