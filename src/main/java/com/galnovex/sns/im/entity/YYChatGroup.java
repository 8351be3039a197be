package com.galnovex.sns.im.entity;

import android.database.Cursor;

import com.galnovex.sns.im.util.JUMPHelper;

import java.io.Serializable;

/**
 * 群（chat_group表的一行）: a group the user (self_id) is in; chat_group_type 1 marks it
 * collected.
 */
public class YYChatGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String chatGroupId;
	private String chatGroupName;

	public YYChatGroup(String chatGroupId, String chatGroupName) {
		// Kept bare, like the id the Cursor constructor reads, so both constructors hold the same
		// form.
		this.chatGroupId = JUMPHelper.getBareId(chatGroupId);
		this.chatGroupName = chatGroupName;
	}

	public YYChatGroup(Cursor cursor) {
		chatGroupId = JUMPHelper.getBareId(Columns.getString(cursor, "chat_group_id"));
		chatGroupName = Columns.getString(cursor, "name");
	}

	/** The group's bare id. */
	public String getChatGroupId() {
		return chatGroupId;
	}

	public String getChatGroupName() {
		return chatGroupName;
	}

	/** The name shown for the group: its group name. */
	public String getName() {
		return chatGroupName;
	}
}
