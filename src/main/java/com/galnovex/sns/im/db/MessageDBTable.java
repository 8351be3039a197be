/*
 * Names the message table and gives its provider address; getContentURI appends a row id, so id 5
 * gives .../message/5.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 消息表 (columns: YYMessage, self_id, group_chat_id, BIG_GROUP_VERSION).
 */
public class MessageDBTable {

	public static final String TABLE = "message";

	public static final Uri CONTENT_URI = YYIMContentProvider.uri(TABLE);

	public static Uri getContentURI(int id) {
		return Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
	}
}
