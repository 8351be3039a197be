/*
 * Owns the SQLite file "uapsetting.db", which has one table of per-application host settings and
 * one table for the stored user. updateConfigure edits the first host row for an application or
 * inserts a new one, using the default name when none is given. The user table is cleared before
 * each insert. Any schema version change drops both tables and recreates them, so stored settings
 * are lost on upgrade.
 */
package com.galnovex.uap.setting.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UAPSettingDb extends SQLiteOpenHelper {

	private static final String CT = "CREATE TABLE UAP_MOB_HOSTCFG ( pkID INTEGER PRIMARY KEY AUTOINCREMENT, application TEXT NOT NULL,host TEXT NOT NULL, port INTEGER NOT NULL,ishttps INTEGER NOT NULL );";

	public UAPSettingDb(Context context) {
		// Raising the version number passed here triggers onUpgrade, which discards all stored
		// rows.
		super(context, "uapsetting.db", null, 7);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CT);
		db.execSQL("CREATE TABLE UAP_MOB_USERCFG ( pkID INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT NOT NULL,passwd TEXT, token TEXT, isoffline TEXT );");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS UAP_MOB_HOSTCFG");
		db.execSQL("DROP TABLE IF EXISTS UAP_MOB_USERCFG");
		onCreate(db);
	}

	public Cursor queryHost(String name) {
		SQLiteDatabase db = getWritableDatabase();
		// Only host and port are projected; pkID and ishttps are not returned.
		Cursor c = db.query(TBL_HOST, new String[] { "host", "port" },
				"application = ?", new String[] { name }, null, null, null);
		return c;
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		return db.insert(table, nullColumnHack, values);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		return db.delete(table, whereClause, whereArgs);
	}

	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		return db.update(table, values, whereClause, whereArgs);
	}

	public long insertConfigure(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		// A row inserted without an application name becomes the default application's
		// configuration.
		if (!values.containsKey("application")) {
			values.put("application", "uap_default_application");
		}

		return db.insert("UAP_MOB_HOSTCFG", "", values);
	}

	public Cursor queryConfigure(String application) {
		SQLiteDatabase db = getReadableDatabase();
		return db.query("UAP_MOB_HOSTCFG", null, "application=?",
				new String[] { application }, null, null, null);
	}

	/**
	 * Returns the count of updated rows when a row exists. Otherwise it inserts a new row and
	 * returns 0, so 0 does not mean that nothing was saved.
	 */
	public int updateConfigure(ContentValues values) {
		String application = "uap_default_application";
		if (values.containsKey("application")) {
			application = values.getAsString("application");
		}
		// Writing the resolved name back keeps the application column set on both the update path
		// and the insert path.
		values.put("application", application);

		Cursor c = queryConfigure(application);
		// The return inside the loop means only the first row for this application is updated,
		// even if duplicates exist.
		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("pkID"));
			SQLiteDatabase db = getWritableDatabase();
			return db.update("UAP_MOB_HOSTCFG", values, "pkID=?",
					new String[] { id });
		}

		insertConfigure(values);
		return 0;
	}

	/**
	 * Returns -1 without writing when "user" is missing, because that column is NOT NULL.
	 */
	public int updateUser(ContentValues values) {
		if (!values.containsKey("user"))
			return -1;
		SQLiteDatabase db = getWritableDatabase();
		// Clearing the table first leaves at most one user row after this call.
		String deleteall="delete from UAP_MOB_USERCFG";
		db.execSQL(deleteall);
		return insertUser(values);
	}
	private int insertUser(ContentValues values){
		SQLiteDatabase db = getWritableDatabase();
		// The row id from insert is narrowed to int; insert reports -1 on failure.
		return (int) db.insert("UAP_MOB_USERCFG", "", values);
	}

	final static String DEFAULT_APP = "uap_default_application";

	static final String TBL_HOST = "UAP_MOB_HOSTCFG";

	static final String TBL_USER = "UAP_MOB_USERCFG";
	
	private static final int version = 7;
}
