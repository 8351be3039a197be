package com.galnovex.sns.im.entity;

import android.database.Cursor;

import com.galnovex.sns.im.util.JUMPHelper;

import java.io.Serializable;

/**
 * 公众号（pub_account表的一行）: a public account the user (self_id) follows.
 */
public class YYPubAccount implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public YYPubAccount(Cursor cursor) {
		id = JUMPHelper.getBareId(Columns.getString(cursor, "pub_account_id"));
		name = Columns.getString(cursor, "name");
	}

	public String getName() {
		return name;
	}
}
