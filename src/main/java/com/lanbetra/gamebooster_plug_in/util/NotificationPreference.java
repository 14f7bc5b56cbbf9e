/*
 * Keeps app-private settings in one shared-preferences file, behind a single lazily created
 * instance that every caller shares. Each put method writes its key and commits at once, and each
 * get method returns the caller's default when the key is absent. Doubles have no native slot, so
 * they are stored under their key as the long holding their raw bit pattern and decoded on the way
 * back out. The toggle method chains a boolean read and write to flip a stored flag.
 */
package com.lanbetra.gamebooster_plug_in.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class NotificationPreference {
    /**
     * Key names offered to callers; nothing in this class reads them itself.
     */
    public static final String CURRENT_RUNNING_APP_INFO = "current_running_app_info";
    public static final String IS_FORBID_NOTIFICATION = "is_forbid_notification";

    private static final String PREFS_NAME = "gamebooster_plug_in";
    private static NotificationPreference sNotificationPreference;
    /**
     * Obtained through the application context, so the instance keeps no reference to whatever
     * context the first caller passed in.
     */
    private final SharedPreferences mSharedPreferences;

    private NotificationPreference(Context context) {
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance; once it exists,
     * the context argument of later calls is ignored.
     */
    public static synchronized NotificationPreference getInstanse(Context context){
        if (sNotificationPreference == null) {
            sNotificationPreference = new NotificationPreference(context);
        }
        return sNotificationPreference;
    }

    public void putKeyInt(String key, int value) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putInt(key, value);
        // commit writes to disk synchronously before returning; its success flag is not passed on
        // to the caller.
        edit.commit();
    }

    public int getKeyInt(String key, int defaultValue) {
        return this.mSharedPreferences.getInt(key, defaultValue);
    }

    public void putKeyLong(String key, long value) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public long getKeyLong(String key, long defaultValue) {
        return this.mSharedPreferences.getLong(key, defaultValue);
    }

    public void putKeyFloat(String key, float value) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putFloat(key, value);
        edit.commit();
    }

    public float getKeyFloat(String key, float defaultValue) {
        return this.mSharedPreferences.getFloat(key, defaultValue);
    }

    public void putKeyString(String key, String value) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public String getKeyString(String key, String defaultValue) {
        return this.mSharedPreferences.getString(key, defaultValue);
    }

    /**
     * Returns the value it was given rather than the commit result, which lets toggleKeyBoolean
     * hand back the new state.
     */
    public boolean putKeyBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putBoolean(key, value);
        edit.commit();
        return value;
    }

    public boolean getKeyBoolean(String key, boolean defaultValue) {
        return this.mSharedPreferences.getBoolean(key, defaultValue);
    }

    public boolean toggleKeyBoolean(String key, boolean defaultValue) {
        // A separate read and then a write, with no lock held across the two calls. Example: key
        // absent and default false reads false, stores true and returns true.
        return putKeyBoolean(key, !getKeyBoolean(key, defaultValue));
    }

    public void putKeyDouble(String key, double value) {
        try{
            // The raw bits keep the exact value, NaN included. Because it is stored as a long,
            // getKeyLong on the same key returns the bit pattern, not the number.
            long ret = Double.doubleToRawLongBits(value);
            Log.i("TAG", "WEA::putDouble "+key+", "+ret);
            this.mSharedPreferences.edit().putLong(key,ret).commit();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public double getKeyDouble(String key, double dftValue) {
        double res = dftValue;
        try{
            // The default is turned into bits as well, so a missing key decodes back to exactly
            // dftValue, e.g. 1.5 in gives 1.5 out.
            long dftLong = Double.doubleToRawLongBits(dftValue);
            Log.i("TAG", "WEA::getDouble "+key+", "+dftLong);
            long longBits = this.mSharedPreferences.getLong(key,dftLong);
            // If the key holds a non-long value, getLong throws ClassCastException, which is
            // caught here, so dftValue is returned.
            res = Double.longBitsToDouble(longBits);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return res;
    }
}
