/*
 * Helpers for the notification the plug-in manages under one fixed id, plus small utilities for
 * package contexts, content text and activity pending intents. postNotification routes to
 * postNormalMode, which cancels the notification through clearNotification when there is nothing
 * to report. createContext opens another installed package's context for reading its resources.
 * Every method is static, and no state is kept between calls.
 */
package com.lanbetra.gamebooster_plug_in.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.RemoteViews;

import com.lanbetra.gamebooster_plug_in.bean.NotificationBean;

import java.util.ArrayList;

public class NotificationUtils {
    private static final String TAG = "NotificationUtils";
    /**
     * The id that postNormalMode cancels when the list or the count is empty.
     */
    public static final int NOTIFICATION_ID_QUIET = 1000;
    public static final int ICON_START_INDEX = 1;
    public static final int MAX_COUNT_NOTIFICATION_SHOWED= 99;

    @Nullable
    public static Context createContext(@NonNull Context context, @NonNull String pkgName) {
        Context pkgContext = null;
        try {
            pkgContext = context.createPackageContext(pkgName, Context.CONTEXT_RESTRICTED);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pkgContext;
    }

    public static void postNotification(Context context, ArrayList<String> savedNotificationList, int notificationNum){
        Log.i(TAG, "NN::postNotification");

        postNormalMode(context, savedNotificationList, notificationNum);
    }

    private static void postDetailMode(Context context, ArrayList<String> savedNotificationList, int notificationNum) {
    }

    private static void updateDetailView(Context context, int notificationNum, RemoteViews contentView, NotificationBean bean) {
    }

    /**
     * Null passes through unchanged. Otherwise only leading and trailing whitespace is removed,
     * e.g. "  hi \n" becomes "hi", while inner spaces stay.
     */
    public static String filterContent(String content){
        String result = content;
        if(content != null) {
            result = result.trim();
        }
        return result;
    }
    private static NotificationBean getLatestNotification(Context context) {
        return null;
    }

    private static void setDetailPending(Context context, RemoteViews contentView, NotificationBean bean) {
        // bean must be non-null, because it is dereferenced before anything else.
        PendingIntent pit = bean.getContentIntent();
        getClickPending(context,bean.getPkg(),pit);
        Log.i(TAG,"NN::INTENT::+ "+bean.getPkg()+", "+pit);
    }
    private static void setButtonPending(Context context, RemoteViews contentView) {
    }
    private static PendingIntent getClickPending(Context context,String pkg,PendingIntent itClick){
        Log.i(TAG,"NN::getClickPending "+itClick);
        return null;
    }
    private static PendingIntent getActivityPending(Context context,Intent intentClick){
        Log.i(TAG,"NN::getActivityPending "+intentClick);
        // The request code is the current time in milliseconds truncated to int, so calls made at
        // different moments usually get distinct codes. FLAG_UPDATE_CURRENT makes a matching
        // pending intent take the new intent's extras.
        return PendingIntent.getActivity(context,(int)System.currentTimeMillis(),intentClick,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void postNormalMode(Context context, ArrayList<String> savedNotificationList, int notificationNum) {
        Log.i(TAG,"NN::postNormalMode");
        // Any one condition is enough to clear. A list of three entries with a count of 0 still
        // cancels the notification.
        if(savedNotificationList == null || savedNotificationList.size() == 0 || notificationNum <= 0){
            clearNotification(context,NOTIFICATION_ID_QUIET);
        }
    }

    private static void updateNormalView(Context context, ArrayList<String> savedNotificationList, int notificationNum,RemoteViews contentView,NotificationBean bean) {

    }
    private static void updateCollection(ArrayList<String> savedNotificationList, RemoteViews contentView) {
        savedNotificationList.size();
    }

    /**
     * Cancelling an id that has no posted notification has no effect.
     */
    public static void clearNotification(Context context,int notificationId){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }
}
