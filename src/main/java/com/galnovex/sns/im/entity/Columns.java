package com.galnovex.sns.im.entity;

import android.database.Cursor;

/**
 * Reads a named column of the row a cursor stands on; a column the cursor lacks, or a SQL NULL,
 * reads as null (0 for getLong).
 */
class Columns {

	static String getString(Cursor cursor, String column) {
		// getColumnIndex gives -1 for a column the projection lacks, which reads as absent instead
		// of throwing.
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
	}

	static Integer getInt(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? null : Integer.valueOf(cursor.getInt(index));
	}

	static long getLong(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
	}
}
