package com.lanbetra.gamebooster_plug_in.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

public class SystemUtil {
	/**
	 * True when this app may read usage stats, which it needs to find the app in front.
	 */
	public static boolean isHasGetOtherAppInfoPermission(Context context) {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
		return mode == AppOpsManager.MODE_ALLOWED;
	}
}
