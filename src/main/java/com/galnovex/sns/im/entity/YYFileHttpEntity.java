package com.galnovex.sns.im.entity;

import android.database.Cursor;

/**
 * Upload record of a message's file (file_http表的一行): ID is the message id, STATE 1 failed, 2
 * in progress, 3 done, MD5 the checksum of the file uploaded.
 */
public class YYFileHttpEntity {

	private String md5;
	private int state;

	public YYFileHttpEntity(Cursor cursor) {
		md5 = Columns.getString(cursor, "MD5");
		Integer stored = Columns.getInt(cursor, "STATE");
		// A row with no STATE reads as 0, outside the 1 to 3 the class comment names.
		state = stored == null ? 0 : stored.intValue();
	}

	public String getMd5() {
		return md5;
	}

	public int getState() {
		return state;
	}
}
