/*
 * Sets the stored "isPro" flag to true when the pro result broadcast arrives; any other action is
 * ignored.
 */
package com.lanbetra.gamebooster_plug_in.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanbetra.gamebooster_plug_in.ad.PreferenceHelper;

public class ProReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.pro.provider.result")) {
			PreferenceHelper.setBoolean(context, "isPro", true);
		}
	}

}
