/*
 * Runs as a service that, every two seconds after a five-second delay, finds the package most
 * recently brought to the foreground; when it differs from the last one seen, it sends itself a
 * start request and checks the package against the packages stored in GameBoosterDatabase. On a
 * match, a background task kills processes through KillPorcess and then shows a custom toast with
 * the app name and the formatted amount returned. The timer thread, the main-thread Handler and
 * two AsyncTasks share the last package name and that amount as fields.
 */
package com.lanbetra.gamebooster_plug_in;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetra.gamebooster_plug_in.database.GameBoosterDatabase;
import com.lanbetra.gamebooster_plug_in.process.KillPorcess;
import com.lanbetra.gamebooster_plug_in.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import util.PackageUtil;

public class ForbidNotifyService extends Service {

    /**
     * The process id doubles as the notification id for this service and AssistService, so both
     * post one notification under one id.
     */
    private final int PID = android.os.Process.myPid();

    /**
     * Static, so the notification is built once per process and reused by every startForeground
     * call, including the one made on AssistService.
     */
    private static Notification mNotification;

    private AssistServiceConnection mConnection;

    /**
     * Starts empty, so the first non-empty foreground package the timer finds counts as a change
     * and is checked.
     */
    private String currentPakageName = "";

    private Timer timer;

    private static final int MSG_CHECK_FLOAT_WINDOW = 3;
    /**
     * Written by BoostTask.doInBackground and read afterwards by its onPostExecute to build the
     * toast text.
     */
    private long numOfRelease;

    /**
     * Created while the service object is built on the main thread, so messages sent from the
     * Timer thread are handled there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHECK_FLOAT_WINDOW:
                    try {
                        // Sending a start request to the already running service only triggers
                        // onStartCommand again; any exception is printed and ignored.
                        Intent assistService = new Intent(GameBoosterApp.getContext(), ForbidNotifyService.class);
                        GameBoosterApp.getContext().startService(assistService);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setForeground();
        checkGetInfoPermission();
        startPollCheckCurrentApp();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the base Service return value, so the restart policy is whatever the platform
        // default is.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 检测获取应用信息权限，无法获取应用信息权限，无法判断当前打开app，无法使用加速功能，停止服务
     */
    private void checkGetInfoPermission(){
        // Below API 18 the service stops itself; at API 18 and above the method returns with no
        // other effect whether or not the permission check passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            if (!SystemUtil.isHasGetOtherAppInfoPermission(this)) {
                return;
            }
        } else {
            // Called from onCreate before the timer is created, so timer is still null here unless
            // the service was set up earlier.
            if (timer != null) {
                timer.cancel();
            }
            stopSelf();
            return;
        }
    }

    /**
     * 每隔2秒检测当前打开的app将其与保护程序列表对比，决定是否请求提权线程执行提权操作
     */
    private void startPollCheckCurrentApp(){
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                String pagekageName = getLauncherTopApp(ForbidNotifyService.this);

                // An empty result, such as no foreground event in the last ten seconds, leaves
                // currentPakageName unchanged, so returning to the same app later does not count
                // as a change.
                if (pagekageName == null || pagekageName.equals("")) {
                    return;
                }

                // Each check runs only on a change: after A, then A again, then B, only the first
                // A and B start a database lookup.
                if (!currentPakageName.equals(pagekageName)) {
                    mHandler.sendEmptyMessage(MSG_CHECK_FLOAT_WINDOW);
                    new GetProtectAppTask(pagekageName).execute();
                    currentPakageName = pagekageName;
                }
            }
        }, 5000, 2000);
    }

    /**
     * 获取当前打开的应用
     *
     * LOLLIPOP版本{@link #getUsageEvents()}
     *
     * @return 栈顶应用
     */
    public static String getLauncherTopApp(Context context) {
        //有Usage Stats权限的情况下,才能用usageStatsManager
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The first task in the list is the most recent, so its top activity gives the
            // foreground package.
            List<ActivityManager.RunningTaskInfo> appTasks = activityManager.getRunningTasks(1);
            if (null != appTasks && !appTasks.isEmpty()) {
                return appTasks.get(0).topActivity.getPackageName();
            }
        } else {
            String topActivity = "";
            //因为只有5.0以上才有该API 所以只在5.0之上实现该方法
            UsageEvents.Event event = new UsageEvents.Event();
            UsageEvents usageEvents = getUsageEvents();
            // Events come in time order and each MOVE_TO_FOREGROUND overwrites the result, so the
            // last one wins: A at eight seconds ago and B at three seconds ago yields B.
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                //找出该应用的MOVE_TO_FOREGROUND事件
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    topActivity = event.getPackageName();
                }
            }
            if (!TextUtils.isEmpty(topActivity)) {
                return topActivity;
            }
        }
        return "";
    }

    /**
     * {@link #getLauncherTopApp(Context)} helper method
     * @return UsageEvents
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static UsageEvents getUsageEvents(){
        UsageStatsManager usageStatsManager = (UsageStatsManager) GameBoosterApp.getContext().getSystemService("usagestats");
        // Only the last ten seconds are queried, which is longer than the two-second poll interval
        // but misses apps that came to the front earlier and stayed.
        long begin = System.currentTimeMillis()-1000*10;
        long end = System.currentTimeMillis();
        return usageStatsManager.queryEvents(begin, end);
    }

    /**
     * 进程权限维持
     */
    public void setForeground() {

        // Below API 18 the notification is attached directly; failures are ignored and the service
        // keeps running without foreground status.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                startForeground(PID, getNotification());
            } catch (Exception exception) {

            }
        } else {
            // A new connection is created only when the previous one was cleared in
            // onServiceConnected, so repeated calls do not share a stale one.
            if (mConnection == null) {
                mConnection = new AssistServiceConnection();
            }

            try {
                bindService(new Intent(this, AssistService.class), mConnection, BIND_AUTO_CREATE);
            } catch (Exception exception) {

            }
        }
    }

    @SuppressLint("WrongConstant")
    private Notification getNotification() {
        if (mNotification == null) {
            int logoSmallResId;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Both branches pick the same icon, so the API level does not change the small
                // icon.
                logoSmallResId = R.drawable.appicon;
            } else {
                logoSmallResId = R.drawable.appicon;
            }

            mNotification = new Notification(logoSmallResId, "swipe is running", System.currentTimeMillis());
            mNotification.contentView = new RemoteViews(getPackageName(), R.layout.notifier_swipe);
            mNotification.flags = Notification.FLAG_FOREGROUND_SERVICE;
            // A far-off when value is stored in place of the real post time.
            mNotification.when = Integer.MAX_VALUE;

            Intent notificationIntent = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tapping the notification opens MainActivity in a new task; FLAG_UPDATE_CURRENT
            // refreshes the extras of an existing PendingIntent with the same request code 0.
            mNotification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                mNotification.priority = Notification.PRIORITY_MAX;
            }
        }

        return mNotification;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further polling; tasks already running and messages already queued on mHandler
        // still finish.
        if (timer != null) {
            timer.cancel();
        }
    }

    private class AssistServiceConnection implements ServiceConnection {
        private AssistServiceConnection() {

        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                // Makes this service foreground with the shared notification; if that throws, the
                // service asks to stop itself.
                startForeground(PID, getNotification());
            }catch (Exception e){
                stopSelf();
            }
            try {
                Service assistService = ((AssistService.LocalBinder) iBinder).getService();
                // AssistService posts the same notification under the same id, then
                // stopForeground(true) removes it from that service, and the connection is
                // dropped.
                assistService.startForeground(PID, getNotification());
                assistService.stopForeground(true);
                unbindService(mConnection);
            } catch (Exception exception) {

            }
            // Cleared even if the block above failed, so the next setForeground call binds with a
            // fresh connection.
            mConnection = null;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }

    class BoostTask extends AsyncTask<Void,Void, Void> {

        String currentPackage = "";

        public BoostTask(String cpakage) {
            currentPackage = cpakage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // KillPorcess runs off the main thread and its return value is kept for the toast.
            numOfRelease = new KillPorcess(ForbidNotifyService.this).killPro();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                String appName = PackageUtil.getApplicationNameByPackageName(ForbidNotifyService.this, currentPackage);
                // The count is formatted as a byte size, the way file sizes are shown.
                String size = Formatter.formatFileSize(ForbidNotifyService.this, numOfRelease);

                // Built from the default toast layout, which the code treats as a LinearLayout; if
                // the cast or any step throws, the exception is swallowed and no toast appears.
                Toast ts = Toast.makeText(ForbidNotifyService.this, null, Toast.LENGTH_LONG);
                LinearLayout toastContentView = (LinearLayout) ts.getView();
                toastContentView.setOrientation(LinearLayout.HORIZONTAL);
                toastContentView.setGravity(Gravity.CENTER_VERTICAL);
                toastContentView.setBackgroundResource(R.drawable.toast_bg_shape);
                ImageView img = new ImageView(ForbidNotifyService.this);
                img.setImageResource(R.drawable.gamebooster_icon_toast);
                toastContentView.addView(img);
                TextView tv = new TextView(ForbidNotifyService.this);
                // The text reads app name, then the boost string resource, then the size,
                // separated by spaces.
                tv.setText(appName + " " + getString(R.string.boost_toast_text) + " " +size);
                tv.setTextColor(Color.parseColor("#ffffff"));
                tv.setTextSize(12);
                tv.setPadding(10, 0, 0, 0);
                toastContentView.addView(tv);
                ts.show();
            }catch (Exception e){

            }
        }
    }

    /**
     * 查询当前保护的App
     */
    class GetProtectAppTask extends AsyncTask<Void, Void, List<String>> {

        private String currentPackage ="";

        public GetProtectAppTask(String packagee) {
            currentPackage = packagee;
        }

        @Override
        protected List<String> doInBackground(Void... voids) {
            List<String> mutedApps = new ArrayList<>();

            // Each foreground change opens the database, reads every stored package name and
            // closes it again, so the list is never cached between checks.
            GameBoosterDatabase database = new GameBoosterDatabase(ForbidNotifyService.this);
            database.open();
            Cursor cursor = database.getAll();

            if (cursor != null) {

                while (cursor.moveToNext()) {
                    // The column index is looked up again for every row.
                    String pkgName = cursor.getString(cursor.getColumnIndex(GameBoosterDatabase.KEY_PKGNAME));

                    mutedApps.add(pkgName);
                }

                cursor.close();
            }
            database.close();
            return mutedApps;
        }

        @Override
        protected void onPostExecute(List<String> protectGameInfos) {
            super.onPostExecute(protectGameInfos);

            // Only a stored package triggers a boost: with the stored list holding com.a.game,
            // switching to com.a.game runs BoostTask, while switching to any other app does
            // nothing.
            if (protectGameInfos != null && protectGameInfos.size() > 0 && protectGameInfos.contains(currentPackage)) {
                new BoostTask(currentPackage).execute();
            }
        }
    }

    private ArrayList<String> protectGameInfos = null;
}
