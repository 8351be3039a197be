package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 群表 (columns: YYChatGroup, self_id, chat_group_type).
 */
public class ChatGroupDBTable {

	public static final String TABLE = "chat_group";

	public static final Uri CONTENT_URI = YYIMContentProvider.uri(TABLE);
}
