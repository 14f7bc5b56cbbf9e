package com.lanbetra.gamebooster_plug_in.ad;

import android.content.Context;

import com.lanbetra.gamebooster_plug_in.util.NotificationPreference;

/**
 * The pro flag: only ProReceiver sets it, when the separate pro app answers "com.pro.provider".
 */
public class PreferenceHelper {
	public static boolean isPro(Context context) {
		return NotificationPreference.getInstanse(context).getKeyBoolean("isPro", false);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		NotificationPreference.getInstanse(context).putKeyBoolean(key, value);
	}
}
