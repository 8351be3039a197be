/*
 * Gives the single-chat settings table's name and the provider address built from it.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 单聊设置表 (columns: YYChatExtra, self_id).
 */
public class ChatExtraDBTable {

	public static final String TABLE = "chat_extra";

	public static final Uri CONTENT_URI = YYIMContentProvider.uri(TABLE);
}
