/*
 * Holds one user's name, avatar and mobile under a bare user id, built from a server card, a
 * cursor row, or directly by YYRecentChat. toContentValues writes the id through
 * JUMPHelper.getFullId and the cursor constructor turns it back with getBareId, so a stored user
 * reads back with the id it was saved under.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardEntity;

import java.io.Serializable;

/**
 * 用户信息（user表的一行）; the row's jid is the user's full id.
 */
public class YYUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String name;
	private String avatar;
	private String mobile;

	/**
	 * Takes userId as given, with no conversion; YYRecentChat passes an id it has already made
	 * bare.
	 */
	YYUser(String userId, String name, String avatar, String mobile) {
		this.userId = userId;
		this.name = name;
		this.avatar = avatar;
		this.mobile = mobile;
	}

	/** A user from the card the server gives. */
	public YYUser(VCardEntity card) {
		this(JUMPHelper.getBareId(card.getUserId()), card.getName(), card.getAvatar(), card.getMobile());
	}

	public YYUser(Cursor cursor) {
		this(JUMPHelper.getBareId(Columns.getString(cursor, "jid")), Columns.getString(cursor, "name"),
				Columns.getString(cursor, "avatar"), Columns.getString(cursor, "mobile"));
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("jid", JUMPHelper.getFullId(userId));
		values.put("name", name);
		values.put("avatar", avatar);
		values.put("mobile", mobile);
		return values;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	/** Address of the user's picture. */
	public String getAvatar() {
		return avatar;
	}

	public String getMobile() {
		return mobile;
	}
}
