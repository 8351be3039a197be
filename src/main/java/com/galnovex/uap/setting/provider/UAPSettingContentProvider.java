/*
 * Exposes user and host settings, kept in a local SQLite database, to other components through a
 * content provider. Each request URI is matched to a code, and the code picks the table and helper
 * call used. Queries read fixed column sets from the user or host table, while inserts and updates
 * go through methods on the UAPSettingDb helper. All operations share that helper, which onCreate
 * builds and the platform calls before any other method.
 */
package com.galnovex.uap.setting.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class UAPSettingContentProvider extends ContentProvider {

	private static final int PERSONS = 0;

	private static final int HOST = 1;

	private static final int PERSON = 2;
	
	private static final int USER = 4;

	/**
	 * The -1 is the code for the root path, so a URI other than host or user under this authority
	 * reaches the default branch or the trailing exception of each switch.
	 */
	private static final UriMatcher matcher = new UriMatcher(-1);

	static {
		matcher.addURI(
				"com.galnovex.uap.setting.provider", "host", HOST);
		matcher.addURI(
				"com.galnovex.uap.setting.provider", "user", USER);
	}
	
	
	@Override
	public boolean onCreate() {
		final Context context = this.getContext();
		// The helper opens its database only when a call first asks for it
		db = new UAPSettingDb(context);
		return false;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		int match=matcher.match(uri);
		switch (match) {
		case USER:
			return queryUser(selection,selectionArgs);

		case HOST:
			return queryConfigure(selection,selectionArgs);
		}
		throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
	}
	
	private Cursor queryUser(String selection, String[] selectionArgs) {
		SQLiteDatabase database = this.db.getReadableDatabase();
		// The caller's projection and sortOrder are not used, so every row comes back with these
		// four columns in table order. The selection becomes the WHERE clause, with its ?
		// placeholders filled from selectionArgs.
		return database.query(UAPSettingDb.TBL_USER, new String[] { "user","passwd","token","isoffline" },
				selection, selectionArgs, null, null, null);
	}
	
	private Cursor queryConfigure(String selection, String[] selectionArgs) {
		SQLiteDatabase database = this.db.getReadableDatabase();
		return database.query(UAPSettingDb.TBL_HOST, new String[] { "host","port","ishttps" },
				selection, selectionArgs, null, null, null);
	}

	@Override
	public String getType(Uri uri) {
		switch (matcher.match(uri)) {
		case PERSONS:
			return "vnd.android.cursor.dir/person";
		case PERSON:
			return "vnd.android.cursor.item/person";
		default:
			throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues value) {
		Uri insertUri = null;
		switch (matcher.match(uri)) {
		case PERSONS:
			long personId = this.db.insert("person", "name", value);
			// The new row id is appended to the request URI; for example, row 3 inserted through
			// .../host yields .../host/3.
			insertUri = ContentUris.withAppendedId(uri, personId);
			break;
		case HOST:
			long providerId = this.db.insertConfigure(value);
			insertUri = ContentUris.withAppendedId(uri, providerId);
			break;
		default:
			throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		return insertUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (matcher.match(uri)) {
		case PERSONS:
			return this.db.delete("person", selection, selectionArgs);
		case PERSON:
			long id = ContentUris.parseId(uri);
			// An id of 7 with selection "name=?" gives "name=? and _id=7", and an empty or null
			// selection leaves just "_id=7".
			String finalWhere = "_id=" + id;
			if ((selection != null) && (!"".equals(selection)))
				finalWhere = selection + " and " + finalWhere;

			return this.db.delete("person", finalWhere, selectionArgs);
		}
		throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		
		switch (matcher.match(uri)) {
		case USER:
			// The selection and its arguments are not passed on, so the helper alone decides which
			// rows change.
			return this.db.updateUser( values);
		case HOST:
			return this.db.updateConfigure(values);
		}
		throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
	}
	/**
	 * Set in onCreate and read by every other method, so it is null until the platform has created
	 * the provider.
	 */
	private UAPSettingDb db=null;

}
