package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 最近会话表: one row per conversation (group_chat_id) of a user (self_id); read through VIEW.
 */
public class RecentMessageDBTable {

	public static final String TABLE = "recent_chat";

	/**
	 * Queries on this address read VIEW. Inserts, updates and deletes go to the table itself.
	 */
	public static final Uri CONTENT_URI = YYIMContentProvider.uri(TABLE);

	/** The table joined with the peer's user and roster rows (see YYRecentChat). */
	static final String VIEW = "recent_chat_view";

	public static final String[] ALL_COLUMNS = { "_id", "self_id", "group_chat_id", "chat_type", "date",
			"newmsg_count", "ISAT", "user_key", "user_name", "user_avatar", "user_mobile", "roster_jid",
			"roster_alias" };
}
