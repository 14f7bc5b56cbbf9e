/*
 * Stores app name and package name pairs in one SQLite table. Callers construct it, call open()
 * before any query or change, then close(). The helper creates the table on first open; on a
 * version change it drops and recreates the table, losing all rows.
 */
package com.lanbetra.gamebooster_plug_in.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GameBoosterDatabase {

    public static final String TAG = GameBoosterDatabase.class.getSimpleName();

    /**
     * Column names; the leading underscore is part of each name.
     */
    public static final String KEY_ROWID  = "_rowId";
    public static final String KEY_APPNAME = "_appName";
    public static final String KEY_PKGNAME = "_pkgName";
    
    public static final String DB_NAME = "gamebooster_db";
    public static final String DB_TABLE = "gamebooster_tb";
    public static final int DB_VERSION = 1;
    
    /**
     * Row ids are assigned by SQLite and increase with each insert; both text columns reject null.
     */
    public static final String SQL_CREATE = "CREATE TABLE " + DB_TABLE + " (" + 
											KEY_ROWID + " integer primary key autoincrement, "+
											KEY_APPNAME + " text not null, "+
											KEY_PKGNAME + " text not null);";
	
    private DatabaseHelper _helper;
    private SQLiteDatabase _db;

    public GameBoosterDatabase(Context context) {
        _helper = new DatabaseHelper(context);
    }
    
    public GameBoosterDatabase open() throws SQLException {
    	// Creates or upgrades the database as needed; until this runs, _db is null for every other
    	// method.
    	_db = _helper.getWritableDatabase();
        return this;
    }
    
    public void close() {
    	_helper.close();	
    }
    
    // Create a new booster record with app name and package name
    public long insert(String appName, String pkgName) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_APPNAME, appName);
        initialValues.put(KEY_PKGNAME, pkgName);
        // Returns the new row id, or -1 if the insert fails, for example on a null name.
        return _db.insert(DB_TABLE, null, initialValues);
    }

    // Delete record from database which we select.
    public boolean delete(long rowId) {
        // Each method returns true only if at least one row was removed.
        return _db.delete(DB_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }
    public boolean clear(){
    	// A null where clause removes every row, so an empty table gives false.
    	return _db.delete(DB_TABLE, null, null) > 0;
    }
    
    public boolean delete(String pkgName) {
        // Matches by bound argument and removes every row with that package, including duplicates.
        return _db.delete(DB_TABLE, KEY_PKGNAME + "=?", new String[] { String.valueOf(pkgName) }) > 0;
    }
    
    // It would be update record on database
    public boolean update(long rowId, String appName, String appType, String pkgName) {
    	
        ContentValues args = new ContentValues();
        args.put(KEY_APPNAME, appName);
        args.put(KEY_PKGNAME, pkgName);
        return _db.update(DB_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public Cursor getCursor(long rowId) throws SQLException {
        
        Cursor mCursor =_db.query(true, DB_TABLE, new String[] { KEY_ROWID, KEY_APPNAME, KEY_PKGNAME }, KEY_ROWID + "=" + rowId, null, null, null, null, null);
        
        if (mCursor != null) {
            // Positions the cursor on the match; with no match moveToFirst returns false and the
            // cursor is empty. The caller closes it.
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    public Cursor getAll() {
        // The cursor starts before the first row, so callers iterate with moveToNext and close it.
        return _db.query(DB_TABLE, new String[] { KEY_ROWID, KEY_APPNAME, KEY_PKGNAME }, null, null, null, null, null);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
            onCreate(db);
        }
    }
    
	
}
