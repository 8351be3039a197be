/*
 * Wraps SQLiteOpenHelper for a database file named "<name>.dat" at schema version 1, passing
 * creation and upgrade to callbacks the caller registers.
 */
package com.galnovex.uap.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public interface onDbCreate{
		public void onCreate(SQLiteDatabase db);
	}
	
	public interface onDbUpgrade{
		public void onUpgrade(SQLiteDatabase db,int arg1,int arg2);
	}
	
	private String mTableName = "";
	private onDbCreate mOnCreate = null;
	private onDbUpgrade mOnUpgrade = null;
	
	public DBHelper(Context context, String name) {
		// For example, name "orders" opens the file "orders.dat". The version is fixed at 1.
		super(context, name+".dat", null, 1);
		// The "table name" is the same string as the database file name, suffix included.
		mTableName = name+".dat";
	}
	
	public String getTableName(){
		return mTableName;
	}
	
	/**
	 * Must be set before the first database open, because SQLiteOpenHelper calls onCreate at that
	 * point; if it is null, creation does nothing.
	 */
	public void setOnCreate(onDbCreate onDbCreate){
		mOnCreate = onDbCreate;
	}
	
	public void setOnUpgrade(onDbUpgrade onDbUpgrade){
		mOnUpgrade = onDbUpgrade;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		if (mOnCreate!=null){
			mOnCreate.onCreate(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		if (mOnUpgrade != null){
			mOnUpgrade.onUpgrade(db, arg1, arg2);
		}
		else{
			// Without an upgrade callback, an upgrade reruns the create callback on the existing
			// database.
			onCreate(db);
		}
	}
}
