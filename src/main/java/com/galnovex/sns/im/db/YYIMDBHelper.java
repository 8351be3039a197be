/*
 * Opens the local IM SQLite database and, when the file does not exist yet, builds its whole
 * schema from the CREATE statements. The schema holds messages, recent conversations, contacts,
 * users, groups and their members, chat and group settings, files and upload records, public
 * accounts, cloud-disk entries and an organization tree, plus a view over recent conversations.
 * SQLiteOpenHelper decides between onCreate and onUpgrade by comparing DB_VERSION with the version
 * stored in the file. The entity classes in the entity package read and write rows of these tables
 * by column name, so a renamed column must change in both places.
 */
package com.galnovex.sns.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * IM数据库: the tables of the *DBTable classes. Ids in jid-like columns (self_id, group_chat_id,
 * jid, user_jid, chat_id, chat_group_id, pub_account_id) are full ids (JUMPHelper.getFullId).
 */
class YYIMDBHelper extends SQLiteOpenHelper {

	/**
	 * File name of the database in the app's databases directory; a different name opens a
	 * separate, empty database.
	 */
	private static final String DB_NAME = "yyim.db";
	/**
	 * SQLiteOpenHelper stores this number in the file after onCreate and compares it on every open
	 * to choose onCreate or onUpgrade.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Executed one by one in array order, so each index must follow the message table and the view
	 * must follow the recent, user and roster tables it reads. The UNIQUE (self_id, group_chat_id)
	 * on the recent table allows one row per owner and conversation. The view's LEFT JOINs keep
	 * every recent row even when no user or roster row matches, leaving the joined columns null;
	 * the roster join also requires user_jid = self_id, so only the owner's own contact row is
	 * attached.
	 */
	private static final String[] CREATE = {
			"CREATE TABLE " + MessageDBTable.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, self_id TEXT,"
					+ " group_chat_id TEXT, from_id TEXT, to_id TEXT, oppo_id TEXT, message TEXT, type INTEGER,"
					+ " chat_type TEXT, date INTEGER, status INTEGER DEFAULT 0, res_status INTEGER DEFAULT 0,"
					+ " specific_status INTEGER DEFAULT 0, direction INTEGER DEFAULT 0, res TEXT, res_local TEXT,"
					+ " res_thumb_local TEXT, res_original_local TEXT, uuid TEXT, ISAT INTEGER DEFAULT 0,"
					+ " BIG_GROUP_VERSION INTEGER DEFAULT 0)",
			"CREATE INDEX message_chat ON " + MessageDBTable.TABLE + " (self_id, group_chat_id, date)",
			"CREATE INDEX message_pid ON " + MessageDBTable.TABLE + " (pid)",
			"CREATE TABLE " + RecentMessageDBTable.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, self_id TEXT,"
					+ " group_chat_id TEXT, chat_type TEXT, date INTEGER, newmsg_count INTEGER DEFAULT 0,"
					+ " ISAT INTEGER DEFAULT 0, UNIQUE (self_id, group_chat_id))",
			"CREATE TABLE " + RosterDBTable.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, jid TEXT, user_jid TEXT,"
					+ " alias TEXT, subscription INTEGER, type INTEGER, android_state INTEGER DEFAULT 0,"
					+ " web_state INTEGER DEFAULT 0, ios_state INTEGER DEFAULT 0, desk_state INTEGER DEFAULT 0)",
			"CREATE TABLE " + UserDBTable.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, jid TEXT UNIQUE, name TEXT,"
					+ " avatar TEXT, mobile TEXT)",
			"CREATE VIEW " + RecentMessageDBTable.VIEW + " AS SELECT r.*, u.jid AS user_key, u.name AS user_name,"
					+ " u.avatar AS user_avatar, u.mobile AS user_mobile, ro.jid AS roster_jid, ro.alias AS roster_alias"
					+ " FROM " + RecentMessageDBTable.TABLE + " r LEFT JOIN " + UserDBTable.TABLE + " u ON u.jid = r.group_chat_id"
					+ " LEFT JOIN " + RosterDBTable.TABLE + " ro ON ro.jid = r.group_chat_id AND ro.user_jid = r.self_id",
			"CREATE TABLE " + ChatGroupDBTable.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, self_id TEXT,"
					+ " chat_group_id TEXT, name TEXT, chat_group_type INTEGER DEFAULT 0)",
			"CREATE TABLE " + ChatGroupMemberDBTable.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, chat_group_id TEXT,"
					+ " jid TEXT, name TEXT)",
			"CREATE TABLE " + ChatExtraDBTable.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, self_id TEXT, chat_id TEXT,"
					+ " chat_top INTEGER DEFAULT 0, chat_disturb INTEGER DEFAULT 0)",
			"CREATE TABLE " + ChatGroupExtraDBTable.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, self_id TEXT,"
					+ " chat_group_id TEXT, chat_top INTEGER DEFAULT 0, chat_disturb INTEGER DEFAULT 0,"
					+ " show_member_name INTEGER DEFAULT 1)",
			"CREATE TABLE " + FileDBTable.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, self_id TEXT, pid TEXT, name TEXT,"
					+ " size INTEGER, extension TEXT, attach_id TEXT, local_path TEXT, direction INTEGER, from_id TEXT,"
					+ " to_id TEXT, date INTEGER)",
			"CREATE TABLE " + FileHttpDBTable.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ID TEXT UNIQUE, STATE INTEGER,"
					+ " MD5 TEXT)",
			"CREATE TABLE " + PubAccountDBTable.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, self_id TEXT,"
					+ " pub_account_id TEXT, name TEXT)",
			"CREATE TABLE " + CloudFileDBTable.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, parent_dir_id TEXT,"
					+ " parent_owner TEXT, name TEXT, dir INTEGER DEFAULT 0, modify_date INTEGER DEFAULT 0, creator TEXT,"
					+ " creator_date INTEGER, size INTEGER, download_counts INTEGER, local_path TEXT)",
			"CREATE TABLE " + OrgStructDBTable.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, name TEXT,"
					+ " parent_id TEXT)" };

	/**
	 * Only stores the name and version; the database file is opened or created when a readable or
	 * writable database is first requested.
	 */
	YYIMDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs onCreate inside a transaction, so an exception from any statement
		// rolls back the tables already created.
		for (String sql : CREATE) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
