/*
 * Holds an app's display name and package name as a mutable pair; the constructor sets both, each
 * has a getter and setter, and neither value is checked for null or empty.
 */
package com.lanbetra.gamebooster_plug_in.bean;

public class GameBoosterAppInfo {
    public GameBoosterAppInfo(String appName,String appPagckage){
        mAppName = appName;
        mAppPagckage = appPagckage;
    }
    private  String mAppName ;
    private  String mAppPagckage;

    public String getmAppName() {
        return mAppName;
    }

    public void setmAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public String getmAppPagckage() {
        return mAppPagckage;
    }

    public void setmAppPagckage(String mAppPagckage) {
        this.mAppPagckage = mAppPagckage;
    }
}
