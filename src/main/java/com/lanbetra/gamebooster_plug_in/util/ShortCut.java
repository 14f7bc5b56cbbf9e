/*
 * Asks the home-screen launcher, through broadcasts, to add or remove a shortcut that opens a
 * given intent under a given name.
 */
package com.lanbetra.gamebooster_plug_in.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public class ShortCut {

	public static void installShortcut(final Context context, final String name, final Intent intent, final Bitmap bm) {
		Intent shortcut = new Intent();
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bm);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// False asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		// Sent from the application context, so the broadcast does not depend on the caller's
		// activity.
		context.getApplicationContext().sendBroadcast(shortcut);

	}

	/**
	 * Sends the same name and intent extras that installShortcut used.
	 */
	public static void deleteShortcut(final Context context, final String shortcutName, final Intent intent) {
		final Intent shortcut = new Intent();
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		shortcut.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		context.getApplicationContext().sendBroadcast(shortcut);
	}
}
