package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.util.JUMPHelper;

import java.io.Serializable;

/**
 * 联系人（roster表的一行）: a contact (jid) of the user user_jid, both full ids. subscription
 * and type 1 mark a friend or a pending request, both 0 an invite; the four states tell on
 * which devices the contact is online.
 */
public class YYRoster implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String rosterId;
	private String userJid;
	private String name;
	private Integer subscription;
	private Integer type;
	private Integer androidState;
	private Integer webState;
	private Integer iosState;
	private Integer deskState;
	private YYUser user;

	/** A roster entry that may not be stored: id stays empty when jid is null. */
	YYRoster(String jid, String rosterId, String name) {
		this.id = jid;
		this.rosterId = rosterId;
		this.name = name;
	}

	/**
	 * A contact of the user userJid (full id), with its subscription and type (see above), not
	 * stored yet.
	 */
	public YYRoster(String userJid, String rosterId, String name, Integer subscription, Integer type) {
		// The stored id stays null until the entry is read back from the table; the contact's id
		// is stripped to its bare form.
		this(null, JUMPHelper.getBareId(rosterId), name);
		this.userJid = userJid;
		this.subscription = subscription;
		this.type = type;
	}

	public YYRoster(Cursor cursor) {
		// The jid column is used twice: unchanged as the stored id, and stripped as the bare
		// roster id.
		this(Columns.getString(cursor, "jid"), JUMPHelper.getBareId(Columns.getString(cursor, "jid")),
				Columns.getString(cursor, "alias"));
		userJid = Columns.getString(cursor, "user_jid");
		subscription = Columns.getInt(cursor, "subscription");
		type = Columns.getInt(cursor, "type");
		// The device states come only from a row; the public constructor leaves them null, and
		// toContentValues writes them back as they are.
		androidState = Columns.getInt(cursor, "android_state");
		webState = Columns.getInt(cursor, "web_state");
		iosState = Columns.getInt(cursor, "ios_state");
		deskState = Columns.getInt(cursor, "desk_state");
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		// The bare id is stored as the full id, which the Cursor constructor strips again, so
		// rosterId survives a round trip.
		values.put("jid", JUMPHelper.getFullId(rosterId));
		// Written as given, with no conversion; the Cursor constructor reads it back unchanged.
		values.put("user_jid", userJid);
		values.put("alias", name);
		values.put("subscription", subscription);
		values.put("type", type);
		values.put("android_state", androidState);
		values.put("web_state", webState);
		values.put("ios_state", iosState);
		values.put("desk_state", deskState);
		return values;
	}

	/** The stored jid; empty for a contact that has no row. */
	public String getId() {
		return id;
	}

	/** The contact's bare id. */
	public String getRosterId() {
		return rosterId;
	}

	/** The alias the user gave the contact. */
	public String getName() {
		return name;
	}

	public YYUser getUser() {
		return user;
	}

	public void setUser(YYUser user) {
		this.user = user;
	}
}
