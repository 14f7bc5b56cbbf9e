package com.lanbetra.gamebooster_plug_in;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class GameBoosterApp extends Application {

    protected static GameBoosterApp sInstance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getContext works for the service started next. getContext fails if called
        // before this line runs.
        sInstance = this;

        // Started only on API 18+, the same level below which the service stops itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            Intent intent = new Intent(this, ForbidNotifyService.class);
            startService(intent);
        }
    }

    /**
     * Returns the application context.
     *
     * @return Returns an application context.
     */
    public static Context getContext() {
        return sInstance.getApplicationContext();
    }

    /**
     * Returns the application single instance.
     *
     * @return Returns application instance.
     */
    public static GameBoosterApp getInstance() {
        return sInstance;
    }
}
