/*
 * Moves one chat message between the message table and the app. The cursor constructor reads every
 * column it knows by name, leaving absent or NULL ones null (0 for date), so a narrower projection
 * also works; toContentValues writes the same set back except _id. self_id, group_chat_id and
 * BIG_GROUP_VERSION are never read or written here. The content stays a JSON string in message and
 * is parsed only when getChatContent is called, while chat_type is a string compared against three
 * literals.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * 消息（message表的一行）
 * <p>
 * status: 0 sending (outgoing) or unread (incoming), 1 failed, 2 delivered, 3 other receipt, 4
 * read. res_status: 0 not downloaded, 1 done, 2 failed, 3 in progress. direction: 0 received, 1
 * sent. oppo_id is the peer of a one-to-one chat and the sender in a group. The owner (self_id)
 * and the conversation (group_chat_id) are columns that YYIMChatDBUtil writes.
 */
public class YYMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * SQLite row id; set only by the cursor constructor, null for a message built in memory.
	 */
	private Integer _id;
	private String pid;
	private String fromId;
	private String toId;
	private String oppoId;
	private String message;
	private Integer type;
	private String chat_type;
	/**
	 * Primitive long, so a missing or NULL date reads as 0 instead of null.
	 */
	private long date;
	/**
	 * Boxed, so a null can reach ContentValues; a null put writes SQL NULL, which overrides the
	 * column's DEFAULT 0.
	 */
	private Integer status;
	private Integer res_status;
	private Integer specific_status;
	private Integer direction;
	private String res;
	private String res_local;
	private String res_thumb_local;
	private String res_original_local;
	private String uuid;
	/**
	 * Kept in the ISAT column.
	 */
	private Integer at;
	/**
	 * Not backed by a column here and left out of toContentValues; it stays null unless setUser or
	 * setRoster is called.
	 */
	private YYUser user;
	private YYRoster roster;

	/**
	 * All fields start null or 0 until the setters fill them.
	 */
	public YYMessage() {
	}

	public YYMessage(Cursor cursor) {
		_id = Columns.getInt(cursor, "_id");
		pid = Columns.getString(cursor, "pid");
		fromId = Columns.getString(cursor, "from_id");
		toId = Columns.getString(cursor, "to_id");
		oppoId = Columns.getString(cursor, "oppo_id");
		message = Columns.getString(cursor, "message");
		type = Columns.getInt(cursor, "type");
		chat_type = Columns.getString(cursor, "chat_type");
		date = Columns.getLong(cursor, "date");
		status = Columns.getInt(cursor, "status");
		res_status = Columns.getInt(cursor, "res_status");
		specific_status = Columns.getInt(cursor, "specific_status");
		direction = Columns.getInt(cursor, "direction");
		res = Columns.getString(cursor, "res");
		res_local = Columns.getString(cursor, "res_local");
		res_thumb_local = Columns.getString(cursor, "res_thumb_local");
		res_original_local = Columns.getString(cursor, "res_original_local");
		uuid = Columns.getString(cursor, "uuid");
		at = Columns.getInt(cursor, "ISAT");
	}

	/** The message's own columns, without _id, self_id and group_chat_id. */
	public ContentValues toContentValues() {
		// Column names must match the message table in YYIMDBHelper; a key the table lacks makes
		// the insert or update fail.
		ContentValues values = new ContentValues();
		values.put("pid", pid);
		values.put("from_id", fromId);
		values.put("to_id", toId);
		values.put("oppo_id", oppoId);
		values.put("message", message);
		values.put("type", type);
		values.put("chat_type", chat_type);
		values.put("date", Long.valueOf(date));
		values.put("status", status);
		values.put("res_status", res_status);
		values.put("specific_status", specific_status);
		values.put("direction", direction);
		values.put("res", res);
		values.put("res_local", res_local);
		values.put("res_thumb_local", res_thumb_local);
		values.put("res_original_local", res_original_local);
		values.put("uuid", uuid);
		values.put("ISAT", at);
		return values;
	}

	/** The content of the message column, read anew at each call. */
	public YYMessageContent getChatContent() {
		// A null type becomes 0, which none of the typed branches match. Each call builds a new
		// YYMessageContent, so changes to the returned object are lost unless written back with
		// setMessage(YYMessageContent.parseContent(...)).
		return YYMessageContent.fromJson(message, type == null ? 0 : type.intValue());
	}

	public boolean isGroupChat() {
		// Exact, case-sensitive match; null or any other value makes all three tests false.
		return "groupchat".equals(chat_type);
	}

	public boolean isSystemChat() {
		return "systemchat".equals(chat_type);
	}

	public boolean isPubAccountChat() {
		return "pubaccountchat".equals(chat_type);
	}

	public Integer get_id() {
		return _id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getOppoId() {
		return oppoId;
	}

	public void setOppoId(String oppoId) {
		this.oppoId = oppoId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getChat_type() {
		return chat_type;
	}

	public void setChat_type(String chat_type) {
		this.chat_type = chat_type;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getRes_status() {
		return res_status;
	}

	public void setRes_status(Integer res_status) {
		this.res_status = res_status;
	}

	public Integer getSpecific_status() {
		return specific_status;
	}

	public void setSpecific_status(Integer specific_status) {
		this.specific_status = specific_status;
	}

	public Integer getDirection() {
		return direction;
	}

	public void setDirection(Integer direction) {
		this.direction = direction;
	}

	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}

	public String getRes_local() {
		return res_local;
	}

	public void setRes_local(String res_local) {
		this.res_local = res_local;
	}

	public void setRes_thumb_local(String res_thumb_local) {
		this.res_thumb_local = res_thumb_local;
	}

	public void setRes_original_local(String res_original_local) {
		this.res_original_local = res_original_local;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/** 1 when the message mentions the user. */
	public Integer getAt() {
		return at;
	}

	public void setAt(Integer at) {
		this.at = at;
	}

	/** The sender (group) or peer (one-to-one) as a user, when stored. */
	public YYUser getUser() {
		return user;
	}

	public void setUser(YYUser user) {
		this.user = user;
	}

	/** The peer of a one-to-one chat as a contact, when stored. */
	public YYRoster getRoster() {
		return roster;
	}

	public void setRoster(YYRoster roster) {
		this.roster = roster;
	}
}
