/*
 * Sends every query, insert, update and delete on the IM tables to the content resolver of the app
 * context that YYIMChat holds. It keeps no state of its own, so each call looks up the resolver
 * again.
 */
package com.galnovex.sns.im.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * IM数据库访问: reads and writes the IM tables through the IM content provider (the *DBTable
 * addresses).
 */
public class YYIMDBHandler {

	private static YYIMDBHandler instance = new YYIMDBHandler();

	private YYIMDBHandler() {
	}

	public static YYIMDBHandler getInstance() {
		return instance;
	}

	/**
	 * Looked up on every call, so YYIMChat must already have its app context when any method here
	 * runs; results and row counts come straight from the resolver.
	 */
	private ContentResolver resolver() {
		return YYIMChat.getInstance().getAppContext().getContentResolver();
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return resolver().query(uri, projection, selection, selectionArgs, sortOrder);
	}

	public Uri insert(Uri uri, ContentValues values) {
		return resolver().insert(uri, values);
	}

	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return resolver().update(uri, values, selection, selectionArgs);
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return resolver().delete(uri, selection, selectionArgs);
	}
}
