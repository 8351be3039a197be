package com.galnovex.sns.im.entity;

import android.database.Cursor;

import com.galnovex.sns.im.util.JUMPHelper;

import java.io.Serializable;

/**
 * 最近会话: a row of the recent-chat view, which joins the user and, for a one-to-one chat, the
 * roster entry of the conversation's peer (columns user_key, user_name, user_avatar,
 * user_mobile, roster_jid, roster_alias).
 */
public class YYRecentChat implements Serializable {

	private static final long serialVersionUID = 1L;

	private YYUser user;
	private YYRoster roster;

	public YYRecentChat(Cursor cursor) {
		// The bare chat id serves as the user's id and as the roster's bare id.
		String chatId = JUMPHelper.getBareId(Columns.getString(cursor, "group_chat_id"));
		// user_key is null when the view joined no user row; getUser then stays null.
		if (Columns.getString(cursor, "user_key") != null) {
			user = new YYUser(chatId, Columns.getString(cursor, "user_name"), Columns.getString(cursor, "user_avatar"),
					Columns.getString(cursor, "user_mobile"));
		}
		// Always built, even for a peer with no roster row; roster_jid is then null and so is the
		// roster's id.
		roster = new YYRoster(Columns.getString(cursor, "roster_jid"), chatId, Columns.getString(cursor, "roster_alias"));
	}

	/** The peer as a contact; its id is empty when the peer is not in the roster. */
	public YYRoster getRoster() {
		return roster;
	}

	/** The peer's user information, or null when none is stored. */
	public YYUser getUser() {
		return user;
	}
}
