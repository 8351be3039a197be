/*
 * Names the contact table, gives its provider address, and lists all its columns, among them one
 * online state for each device kind.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 联系人表 (columns: YYRoster).
 */
public class RosterDBTable {

	public static final String TABLE = "roster";

	public static final Uri CONTENT_URI = YYIMContentProvider.uri(TABLE);

	public static final String[] ALL_COLUMNS = { "_id", "jid", "user_jid", "alias", "subscription", "type",
			"android_state", "web_state", "ios_state", "desk_state" };
}
