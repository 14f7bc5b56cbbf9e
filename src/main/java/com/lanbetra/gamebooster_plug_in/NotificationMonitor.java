/*
 * Watches posted notifications and, while an app from the stored list is in the foreground,
 * replaces other apps' notifications with a plain one posted by this app. A timer thread polls the
 * foreground package every two seconds into a volatile field. onNotificationPosted filters each
 * notification against that field and a few fixed packages. An AsyncTask then reads the package
 * list from SQLite off the main thread and, back on it, calls handleMuted when the current
 * foreground package is listed. handleMuted cancels the original, and postNormalMode reposts its
 * title and text under one fixed id, all only while the IS_FORBID_NOTIFICATION preference is true.
 */
package com.lanbetra.gamebooster_plug_in;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.lanbetra.gamebooster_plug_in.bean.NotificationBean;
import com.lanbetra.gamebooster_plug_in.database.GameBoosterDatabase;
import com.lanbetra.gamebooster_plug_in.util.NotificationBuilder;
import com.lanbetra.gamebooster_plug_in.util.NotificationPreference;
import com.lanbetra.gamebooster_plug_in.util.NotificationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import util.PackageUtil;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationMonitor extends NotificationListenerService {

    private List<String> mutedApps;

    private Timer timer;
    /**
     * Written by the timer thread and read by onNotificationPosted and onPostExecute, hence
     * volatile; starting as "" keeps the equals calls from failing before the first poll
     * completes.
     */
    private volatile String currentPakage="";
    /**
     * Notifications from this app, the system UI and the "android" framework package are never
     * replaced.
     */
    private static final String packaged="com.lanbetra.gamebooster_plug_in";
    private static final String packagedSystem="com.android.systemui";

    private static final String packagedforbid1="android";

    private Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Polling starts at once and repeats every 2000 ms on the timer's own thread until
        // onDestroy cancels it.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                String pagekageName = getLauncherTopApp(NotificationMonitor.this);
                // An empty result, such as no foreground event in the last ten seconds, keeps the
                // last known package instead of clearing it.
                if(pagekageName != null && !pagekageName.equals("") ){
                    if(!currentPakage.equals(pagekageName)){
                        currentPakage = pagekageName;
                    }
                }
            }
        }, 0, 2000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
    /**
     * 在收到消息时回调
     *
     * @param sbn
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Defaults to false, so nothing is intercepted until the setting has been turned on.
        boolean isForbitNtfcityWhole = NotificationPreference.getInstanse(this).getKeyBoolean(NotificationPreference.IS_FORBID_NOTIFICATION,false);
        if(!isForbitNtfcityWhole){
            return;
        }
        String pkg = sbn.getPackageName();
        // The foreground app's own notifications pass untouched: while a listed game is on top its
        // notifications stay, but another app's are handed to the task.
        if(!TextUtils.isEmpty(pkg)
                && !pkg.equals(packaged)
                && !pkg.equals(currentPakage) //包名
                && !pkg.equals(packagedSystem)
                && !pkg.equals(packagedforbid1)){
            // A new task per notification keeps the SQLite read off the main thread.
            GetProtectAppTask monitorTask = new GetProtectAppTask(sbn);
            monitorTask.execute();
        }
    }


    class GetProtectAppTask extends AsyncTask<Void, Void, List<String>> {
        StatusBarNotification notifyInfo;

        public GetProtectAppTask(StatusBarNotification notify){
            this.notifyInfo = notify;
        }
        @Override
        protected List<String> doInBackground(Void... voids) {
            return getSaveData();
        }

        @Override
        protected void onPostExecute(List<String> protectGameInfos) {
            super.onPostExecute(protectGameInfos);
            try {
                if(protectGameInfos!=null && protectGameInfos.size()>0){
                    if(protectGameInfos.contains(currentPakage)){
                        handleMuted(notifyInfo);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * 从sqlite获取屏蔽通知的应用列表
     */
    @NonNull
    private List<String> getSaveData() {
        // Filled fresh on every call; an empty list, not null, comes back when the cursor is null.
        List<String> mutedApps = new ArrayList<>();
        GameBoosterDatabase db = new GameBoosterDatabase(NotificationMonitor.this);
        db.open();
        Cursor cursor = db.getAll();
        if (null != cursor) {

            while (cursor.moveToNext()) {
                String pkgName = cursor.getString(cursor.getColumnIndex(GameBoosterDatabase.KEY_PKGNAME));
                    mutedApps.add(pkgName);
            }
            cursor.close();
        }
        db.close();
        return mutedApps;
    }

    //处理静音模式
    private void handleMuted(StatusBarNotification sbn) {
        //修改通知
        NotificationBuilder nb = new NotificationBuilder();
        // A null bean from NotificationBuilder leaves the original notification in place.
        NotificationBean bean = nb.buildNotification(getAppContext(), sbn);
        if (bean != null) {
            // Before Lollipop a notification is cancelled by package, tag and id; from Lollipop
            // on, by its key.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
            } else {
                cancelNotification(sbn.getKey());
            }

            // The repost is made under this app's package, so onNotificationPosted filters it out
            // rather than intercepting it again.
            postNormalMode(getAppContext(), sbn);
        }
    }

    /**
     * 获取当前前台应用的包名
     * @param context
     * @return
     */
    public static String getLauncherTopApp(Context context) {
        // Before Lollipop getRunningTasks(1) gives the top task directly; later versions scan
        // recent usage events instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(1);
            if (null != appTask && !appTask.isEmpty()) {
                return appTask.get(0).topActivity.getPackageName();
            }
        } else {
            String topPackageName = "";
            UsageEvents.Event event = new UsageEvents.Event();
            UsageEvents sUsageEvents = getUsageEvents();
            // Each MOVE_TO_FOREGROUND overwrites the previous one, so the last such event read is
            // returned; if app A and then app B were brought forward, B wins, and with no such
            // event the method returns "".
            while (sUsageEvents.hasNextEvent()) {
                sUsageEvents.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    topPackageName = event.getPackageName();
                }
            }
            if (!TextUtils.isEmpty(topPackageName)) {
                return topPackageName;
            }
        }

        return "";
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static UsageEvents getUsageEvents() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) GameBoosterApp.getContext().getSystemService("usagestats");
        // Looks back 10000 ms only, so an app brought forward earlier than that yields no event
        // and the timer keeps its old value.
        return usageStatsManager.queryEvents(System.currentTimeMillis() - 10000L, System.currentTimeMillis());
    }

    /**
     * 在消息被删除时回调
     *
     * @param sbn
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    @SuppressLint("InlinedApi")
    private static void postNormalMode(Context context, StatusBarNotification sbn) {
        try {
            // Only the title and text of the original are carried over; any exception here or
            // below is swallowed and nothing is reposted.
            CharSequence title = (CharSequence) sbn.getNotification().extras.get(Notification.EXTRA_TITLE);
            CharSequence contextdesc = (CharSequence) sbn.getNotification().extras.get(Notification.EXTRA_TEXT);

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder ncb = null;

            // From Android O a channel is required, so one with default importance and vibration
            // is registered before building.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "gamebooster_channel";
                NotificationChannel channel = new NotificationChannel(channelId, "message", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(true);
                nm.createNotificationChannel(channel);
                ncb = new NotificationCompat.Builder(context, channelId);
            } else {
                ncb = new NotificationCompat.Builder(context);
            }

            if (null != ncb) {
                // Custom layout showing the source app's icon with the original title and text.
                RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_normal_rl);
                rv.setImageViewBitmap(R.id.icon_iv, PackageUtil.loadAppIcon(context, sbn.getPackageName()));
                rv.setTextViewText(R.id.title_tv, title);
                rv.setTextViewText(R.id.content_tv,contextdesc);
                // Reusing the original contentIntent makes tapping the repost act like tapping the
                // original.
                ncb.setContentIntent(sbn.getNotification().contentIntent);
                ncb.setContent(rv);
                ncb.setSmallIcon(R.drawable.gamebooster_icon_toast);
                ncb.setOngoing(false);
                // Auto-cancel removes the repost once tapped; ongoing is off so it can be swiped
                // away.
                ncb.setAutoCancel(true);
                ncb.setPriority(NotificationCompat.PRIORITY_MAX);
                ncb.setTicker("");
                // A fixed id means each repost replaces the previous one, so only the
                // latest muted notification is shown.
                nm.notify(NotificationUtils.NOTIFICATION_ID_QUIET, ncb.build());
            }
        } catch (Exception e) {
        }
    }

}
