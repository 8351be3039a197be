package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.util.JUMPHelper;

import java.io.Serializable;

/**
 * 单聊设置（chat_extra表的一行）: pin to top and no-disturb for one chat, SETTING_ON or
 * SETTING_OFF; both off in a new one.
 */
public class YYChatExtra implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as-is in chat_top and chat_disturb, whose column default 0 matches SETTING_OFF.
	 */
	public static final int SETTING_ON = 1;
	public static final int SETTING_OFF = 0;

	private String chatId;
	private int chatTop = SETTING_OFF;
	private int chatDisturb = SETTING_OFF;

	public YYChatExtra(String chatId) {
		this.chatId = chatId;
	}

	public YYChatExtra(Cursor cursor) {
		this(cursor, "chat_id");
	}

	/** @param idColumn the column of the chat's id */
	protected YYChatExtra(Cursor cursor, String idColumn) {
		// The row holds a full id and the object keeps the bare one; toContentValues writes the
		// full form again.
		this(JUMPHelper.getBareId(Columns.getString(cursor, idColumn)));
		chatTop = Columns.getInt(cursor, "chat_top").intValue();
		chatDisturb = Columns.getInt(cursor, "chat_disturb").intValue();
	}

	/** The settings' columns; the owner (self_id) is added by YYIMChatDBUtil. */
	public ContentValues toContentValues() {
		return toContentValues("chat_id");
	}

	/**
	 * Shared with YYChatGroupExtra, which passes chat_group_id as the id column.
	 */
	protected ContentValues toContentValues(String idColumn) {
		ContentValues values = new ContentValues();
		values.put(idColumn, JUMPHelper.getFullId(chatId));
		values.put("chat_top", Integer.valueOf(chatTop));
		values.put("chat_disturb", Integer.valueOf(chatDisturb));
		return values;
	}

	public String getChatId() {
		return chatId;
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
}
