package com.galnovex.sns.im.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * IM数据的ContentProvider
 * <p>
 * content://com.galnovex.sns.im.provider/TABLE addresses the rows of a table of YYIMDBHelper and
 * .../TABLE/_id one row. A query's selection is put in parentheses in the WHERE clause, as
 * SQLiteQueryBuilder does, and its "limit" parameter ("offset,count") limits the rows. Recent
 * chats are read through their view, which joins the peer's user and roster rows.
 */
public class YYIMContentProvider extends ContentProvider {

	public static final String AUTHORITY = "com.galnovex.sns.im.provider";

	public static final String LIMIT = "limit";

	private static final int TABLE = 1;
	private static final int ROW = 2;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// "*" matches a single segment and "#" only digits. So .../message/abc and deeper paths
		// match neither, and table() throws.
		MATCHER.addURI(AUTHORITY, "*", TABLE);
		MATCHER.addURI(AUTHORITY, "*/#", ROW);
	}

	private YYIMDBHelper helper;

	/** content://AUTHORITY/table */
	static Uri uri(String table) {
		return Uri.parse("content://" + AUTHORITY + "/" + table);
	}

	@Override
	public boolean onCreate() {
		helper = new YYIMDBHelper(getContext());
		return true;
	}

	private static String table(Uri uri) {
		if (MATCHER.match(uri) == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The first path segment names the table, so .../roster/5 gives "roster".
		return uri.getPathSegments().get(0);
	}

	/** The selection, narrowed to the row of a .../TABLE/_id address (its id the first argument, see args). */
	private static String where(Uri uri, String selection) {
		if (MATCHER.match(uri) != ROW) {
			return selection;
		}
		// .../roster/5 with "type=?" gives "_id=? AND (type=?)". The id leads the args, in step
		// with args().
		return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
	}

	/** The selection's arguments, after the row's id for a .../TABLE/_id address. */
	private static String[] args(Uri uri, String[] selectionArgs) {
		if (MATCHER.match(uri) != ROW) {
			return selectionArgs;
		}
		// A null array counts as no arguments, so .../roster/5 with no selection gets just {"5"}.
		int given = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[given + 1];
		args[0] = String.valueOf(ContentUris.parseId(uri));
		if (given > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, given);
		}
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = table(uri);
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		// Reads on recent_chat are redirected to the joined view.
		builder.setTables(RecentMessageDBTable.TABLE.equals(table) ? RecentMessageDBTable.VIEW : table);
		// A missing limit parameter means no limit. "?limit=20,10" skips 20 rows and returns at
		// most 10.
		return builder.query(helper.getReadableDatabase(), projection, where(uri, selection), args(uri, selectionArgs), null, null,
				sortOrder, uri.getQueryParameter(LIMIT));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		// SQLite reports a failed insert as -1, which becomes null. The id is appended to the
		// given address, so inserts must use a table address, not .../TABLE/_id.
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(table(uri), where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		// An unknown address throws here as well, through table().
		return (MATCHER.match(uri) == ROW ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + table(uri);
	}
}
