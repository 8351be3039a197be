/*
 * Names the group settings table and derives its provider address from that name once.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 群设置表 (columns: YYChatGroupExtra, self_id).
 */
public class ChatGroupExtraDBTable {

	public static final String TABLE = "chat_group_extra";

	public static final Uri CONTENT_URI = YYIMContentProvider.uri(TABLE);
}
