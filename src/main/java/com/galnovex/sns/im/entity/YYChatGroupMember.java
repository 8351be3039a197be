/*
 * Carries one group member between the server's member list, the chat_group_member table and the
 * app. Both ids are held bare in memory whether built from a MucMemberItem or from a cursor row,
 * and toContentValues turns them back into full ids, so stored rows always hold full ids.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;

import java.io.Serializable;

/**
 * 群成员（chat_group_member表的一行）: member jid of group chat_group_id, both full ids.
 */
public class YYChatGroupMember implements Serializable {

	private static final long serialVersionUID = 1L;

	private String chatGroupId;
	private String memberId;
	private String name;

	public YYChatGroupMember(String chatGroupId, MucMemberItem item) {
		this.chatGroupId = JUMPHelper.getBareId(chatGroupId);
		this.memberId = JUMPHelper.getBareId(item.getJid());
		// The name is kept as the server item gives it, without conversion.
		this.name = item.getName();
	}

	public YYChatGroupMember(Cursor cursor) {
		chatGroupId = JUMPHelper.getBareId(Columns.getString(cursor, "chat_group_id"));
		memberId = JUMPHelper.getBareId(Columns.getString(cursor, "jid"));
		name = Columns.getString(cursor, "name");
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("chat_group_id", JUMPHelper.getFullId(chatGroupId));
		values.put("jid", JUMPHelper.getFullId(memberId));
		values.put("name", name);
		return values;
	}
}
