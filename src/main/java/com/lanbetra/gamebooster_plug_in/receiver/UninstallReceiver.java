/*
 * Removes the stored booster entry for an app once that app is uninstalled.
 */
package com.lanbetra.gamebooster_plug_in.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.lanbetra.gamebooster_plug_in.database.GameBoosterDatabase;

import java.util.ArrayList;

public class UninstallReceiver extends BroadcastReceiver {
	private ArrayList<String> _booster_list;
	
	@Override
	public void onReceive(Context context, Intent intent) {
    	// The data string has the form "package:com.example.app"; stripping the prefix leaves the
    	// package name.
    	String pkgName = intent.getDataString().replace("package:", "");
    	String action = intent.getAction();  
		_booster_list = new ArrayList<String>();
    	// Only removal broadcasts touch the database.
    	if( action.equals(Intent.ACTION_PACKAGE_REMOVED) ) {
            // here is when an uninstall occurs - uninstalled packageName
    		initBoosterDatalist(context);
            // Deletes only when the package is stored, which skips opening the database a second
            // time for unrelated apps.
            if(_booster_list.contains(pkgName)){
            	deleteRecord(pkgName, context);
            }
        }
	}
	
	private void deleteRecord(String pkgName , Context context){
		GameBoosterDatabase db = new GameBoosterDatabase(context);
		db.open();
		// Removes every row for this package.
		db.delete(pkgName);		
		db.close();
	}
	
	/**
	 * Opens its own connection, reads every stored package name into the list, then closes both
	 * the cursor and the database.
	 */
	private void initBoosterDatalist(Context context) {
		GameBoosterDatabase db = new GameBoosterDatabase(context);
		db.open();
		Cursor cursor = db.getAll();
		_booster_list = new ArrayList<String>();
		_booster_list.clear();
		if(cursor != null){
			while(cursor.moveToNext()){
				String pkgName = cursor.getString(cursor.getColumnIndex(GameBoosterDatabase.KEY_PKGNAME));
				_booster_list.add(pkgName);
			}
			cursor.close();
		}
		db.close();
	}
	
}
