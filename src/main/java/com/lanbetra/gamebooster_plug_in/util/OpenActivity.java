package com.lanbetra.gamebooster_plug_in.util;

import android.content.Context;
import android.content.Intent;

public class OpenActivity {
	/**
	 * Brings the app to the front through its launch intent, in its own task; a package without
	 * one starts nothing.
	 */
	public static void switchApp(Context context, String pkgName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
