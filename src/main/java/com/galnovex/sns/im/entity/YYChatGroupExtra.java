package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.util.JUMPHelper;

import java.io.Serializable;

/**
 * 群设置（chat_group_extra表的一行）: pin to top, no-disturb and showing members' names for one
 * group; a new one shows the names and has the other two off.
 */
public class YYChatGroupExtra implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int SETTING_ON = YYChatExtra.SETTING_ON;
	public static final int SETTING_OFF = YYChatExtra.SETTING_OFF;

	private String chatGroupId;
	private int chatTop = SETTING_OFF;
	private int chatDisturb = SETTING_OFF;
	private int showMemberName = SETTING_ON;

	public YYChatGroupExtra(String chatGroupId) {
		this.chatGroupId = chatGroupId;
	}

	public YYChatGroupExtra(Cursor cursor) {
		this(JUMPHelper.getBareId(Columns.getString(cursor, "chat_group_id")));
		chatTop = Columns.getInt(cursor, "chat_top").intValue();
		chatDisturb = Columns.getInt(cursor, "chat_disturb").intValue();
		showMemberName = Columns.getInt(cursor, "show_member_name").intValue();
	}

	/** The settings' columns; the owner (self_id) is added by YYIMChatDBUtil. */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("chat_group_id", JUMPHelper.getFullId(chatGroupId));
		values.put("chat_top", Integer.valueOf(chatTop));
		values.put("chat_disturb", Integer.valueOf(chatDisturb));
		values.put("show_member_name", Integer.valueOf(showMemberName));
		return values;
	}

	public String getChatGroupId() {
		return chatGroupId;
	}

	public int getChatTop() {
		return chatTop;
	}

	public void setChatTop(int chatTop) {
		this.chatTop = chatTop;
	}

	public int getChatDisturb() {
		return chatDisturb;
	}

	public void setChatDisturb(int chatDisturb) {
		this.chatDisturb = chatDisturb;
	}

	public int getShowMemberName() {
		return showMemberName;
	}

	public void setShowMemberName(int showMemberName) {
		this.showMemberName = showMemberName;
	}
}
