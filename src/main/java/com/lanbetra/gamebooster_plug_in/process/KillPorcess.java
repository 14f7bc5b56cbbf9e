/*
 * Ends background app processes and reports how much available memory that freed. The constructor
 * fills a whitelist keyed by package name, including this app's own package. killPro walks the
 * running processes and restarts every package outside the whitelist. It returns the change in
 * available memory, floored at zero.
 */
package com.lanbetra.gamebooster_plug_in.process;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Hashtable;
import java.util.List;

public class KillPorcess {
	/**
	 * Package name to label; duplicate package entries collapse to one key.
	 */
	Hashtable<String,String> white = new Hashtable<String,String>();
	private long numOfRelease;
	Context _context;
	public KillPorcess(Context context){
		_context = context;
		String[][] whiteApps = { 
				{"Samsung Keypad","com.samsung.sec.android.inputmethod.axt9"},
				{"Dialer","com.android.phone"},
				{"Call","com.sec.android.app.dialertop"},
				{"Android system","android"},
				{"Internet","com.android.browser"},
				{"SMS Message","com.sec.mms"},
				{"ARMService","com.skt.skaf.OA00018282"},
				{"","com.android.alarmclock"},
				{"","com.sec.android.app.clockpackage"},
				{"","com.android.mms"},
				{"Android keyboard","com.android.inputmethod.latin"},
				{"Dialer Storage","com.android.providers.telephony"},
				{"","com.spritemobile.backup.semc"},
				{"","com.spritemobile.backup.semc2"},
				{"Show Me Widget","com.htc.rosiewidgets.showme"},
				{"Show Me","com.htc.showme"},
				{"","com.spritemobile.backup.semc"},
				{"",context.getPackageName()}
				};
		// Column 1 is the package and column 0 the label.
		for (int i=0; i<whiteApps.length; i++){
			white.put(whiteApps[i][1], whiteApps[i][0]);
		}								 
	}
	public long killPro(){
		ActivityManager am = (ActivityManager)_context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mInfo);
		long mBefore = mInfo.availMem;
		for (ActivityManager.RunningAppProcessInfo rpi : list) {
			String[] pkgs = rpi.pkgList;
			// Processes with several packages only restart those whose name prefixes the process
			// name, e.g. process "com.example.app:remote" matches "com.example.app".
			if(pkgs.length==1){
				restartPackage(_context,pkgs[0],am);
			}else{
				for(int i = 0;i<pkgs.length;i++){
					if(rpi.processName.startsWith(pkgs[i])){
						restartPackage(_context,pkgs[i],am);
					}
				}
			}
		}
		am.getMemoryInfo(mInfo);
		long mAfter = mInfo.availMem;
		// Example: 500 MB available before and 520 MB after gives 20 MB; a drop, such as 520
		// before and 500 after, reports 0.
		numOfRelease = mAfter - mBefore;
		if(numOfRelease <= 0)
			numOfRelease = 0;
		return numOfRelease;
	}
	
	private void restartPackage(Context context, String pkg, ActivityManager am) {
		if(pkg == context.getPackageName())
			return;
		// Whitelisted packages are skipped.
		if(!white.containsKey(pkg)){
			if(null!=am){
				am.restartPackage(pkg);
			}
		}
	}
}
