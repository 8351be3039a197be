/*
 * Names the group member table; its address is fixed when the class loads.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 群成员表 (columns: YYChatGroupMember).
 */
public class ChatGroupMemberDBTable {

	public static final String TABLE = "chat_group_member";

	public static final Uri CONTENT_URI = YYIMContentProvider.uri(TABLE);
}
