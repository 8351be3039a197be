/*
 * Records the file of a file message in the file table, so files can be listed apart from the
 * chat. A row is built from a YYMessage, copying its id, sender, receiver, time, direction and
 * local path and the attachment fields of its parsed content, or read back from a cursor;
 * toContentValues writes all fields except _id.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * 文件（file表的一行）: the file of a file message, sent (direction 1) or received (0), with its
 * local copy.
 */
public class YYFile implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the cursor constructor; null for an entry built from a message and never written
	 * by toContentValues.
	 */
	private Integer _id;
	private String pid;
	private String name;
	private long size;
	private String extension;
	private String attachId;
	private String localPath;
	private Integer direction;
	private String fromId;
	private String toId;
	private long date;

	public YYFile(YYMessage message) {
		// getChatContent parses the message JSON on every call, so it is read once here; if the
		// content has no attachment object the file fields stay null or 0.
		YYMessageContent content = message.getChatContent();
		pid = message.getPid();
		name = content.getFileName();
		size = content.getFileSize();
		extension = content.getFileExtension();
		attachId = content.getAttachId();
		// The local path comes from the message's res_local, since the content's local file path
		// is never stored.
		localPath = message.getRes_local();
		direction = message.getDirection();
		fromId = message.getFromId();
		toId = message.getToId();
		date = message.getDate();
	}

	public YYFile(Cursor cursor) {
		_id = Columns.getInt(cursor, "_id");
		pid = Columns.getString(cursor, "pid");
		name = Columns.getString(cursor, "name");
		size = Columns.getLong(cursor, "size");
		extension = Columns.getString(cursor, "extension");
		attachId = Columns.getString(cursor, "attach_id");
		localPath = Columns.getString(cursor, "local_path");
		direction = Columns.getInt(cursor, "direction");
		fromId = Columns.getString(cursor, "from_id");
		toId = Columns.getString(cursor, "to_id");
		date = Columns.getLong(cursor, "date");
	}

	/** The file's columns; the owner (self_id) is added by YYIMChatDBUtil. */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("pid", pid);
		values.put("name", name);
		values.put("size", Long.valueOf(size));
		values.put("extension", extension);
		values.put("attach_id", attachId);
		values.put("local_path", localPath);
		values.put("direction", direction);
		values.put("from_id", fromId);
		values.put("to_id", toId);
		values.put("date", Long.valueOf(date));
		return values;
	}

	public String getPid() {
		return pid;
	}
}
