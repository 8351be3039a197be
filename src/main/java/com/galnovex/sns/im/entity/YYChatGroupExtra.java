package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 群设置（chat_group_extra表的一行）: pin to top, no-disturb and showing members' names for one
 * group; a new one shows the names and has the other two off.
 */
public class YYChatGroupExtra extends YYChatExtra {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults on, matching the column's DEFAULT 1, unlike the two inherited settings.
	 */
	private int showMemberName = SETTING_ON;

	public YYChatGroupExtra(String chatGroupId) {
		super(chatGroupId);
	}

	public YYChatGroupExtra(Cursor cursor) {
		super(cursor, "chat_group_id");
		showMemberName = Columns.getInt(cursor, "show_member_name").intValue();
	}

	@Override
	public ContentValues toContentValues() {
		// Starts from the parent's columns under the group id column, then adds the one setting
		// the parent lacks.
		ContentValues values = toContentValues("chat_group_id");
		values.put("show_member_name", Integer.valueOf(showMemberName));
		return values;
	}

	public String getChatGroupId() {
		return getChatId();
	}

	public int getShowMemberName() {
		return showMemberName;
	}

	public void setShowMemberName(int showMemberName) {
		this.showMemberName = showMemberName;
	}
}
