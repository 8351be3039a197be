package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.PubaccountItem;

import java.io.Serializable;

/**
 * 公众号（pub_account表的一行）: a public account the user (self_id) follows.
 */
public class YYPubAccount implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public YYPubAccount(PubaccountItem item) {
		// Kept as a bare id in memory; toContentValues turns it back into the full id the table
		// stores.
		id = JUMPHelper.getBareId(item.getId());
		name = item.getName();
	}

	public YYPubAccount(Cursor cursor) {
		// The column holds the full id; stripping it makes getId match the id taken from a
		// PubaccountItem.
		id = JUMPHelper.getBareId(Columns.getString(cursor, "pub_account_id"));
		name = Columns.getString(cursor, "name");
	}

	/** The account's columns; the owner (self_id) is added by YYIMChatDBUtil. */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("pub_account_id", JUMPHelper.getFullId(id));
		values.put("name", name);
		return values;
	}

	/** The account's bare id. */
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
