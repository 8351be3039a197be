package com.galnovex.sns.im.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.db.ChatExtraDBTable;
import com.galnovex.sns.im.db.ChatGroupDBTable;
import com.galnovex.sns.im.db.ChatGroupExtraDBTable;
import com.galnovex.sns.im.db.ChatGroupMemberDBTable;
import com.galnovex.sns.im.db.CloudFileDBTable;
import com.galnovex.sns.im.db.FileDBTable;
import com.galnovex.sns.im.db.FileHttpDBTable;
import com.galnovex.sns.im.db.MessageDBTable;
import com.galnovex.sns.im.db.OrgStructDBTable;
import com.galnovex.sns.im.db.PubAccountDBTable;
import com.galnovex.sns.im.db.RecentMessageDBTable;
import com.galnovex.sns.im.db.UserDBTable;
import com.galnovex.sns.im.db.YYIMContentProvider;
import com.galnovex.sns.im.entity.YYChatExtra;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYChatGroupExtra;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.entity.YYCloudFile;
import com.galnovex.sns.im.entity.YYFile;
import com.galnovex.sns.im.entity.YYFileHttpEntity;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYOrgStruct;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 聊天数据库工具类
 * <p>
 * The rows of the user who is logged in (self_id, the full id of the stored USER_ID). A
 * conversation is known by group_chat_id, the full id of the peer of a one-to-one chat or of the
 * group: the receiver of a message sent (direction 1), the sender of one received.
 */
public class YYIMChatDBUtil {

	private static YYIMDBHandler db() {
		return YYIMDBHandler.getInstance();
	}

	/**
	 * Read on every call, so after another user logs in, each query below follows the new USER_ID.
	 */
	private static String selfId() {
		return JUMPHelper.getFullId(YYIMPreferenceConfig.getInstance().getString("USER_ID", ""));
	}

	/**
	 * A null direction counts as received, so the sender is taken. A message from A to B is filed
	 * under B when sent (1) and under A when received.
	 */
	private static String chatId(YYMessage message) {
		Integer direction = message.getDirection();
		return JUMPHelper.getFullId(direction != null && direction.intValue() == 1 ? message.getToId() : message.getFromId());
	}

	/** The rows of a query, each made by the type's Cursor constructor. */
	private static <T> List<T> query(Class<T> type, Uri uri, String selection, String[] args, String order) {
		List<T> rows = new ArrayList<T>();
		Cursor cursor = db().query(uri, null, selection, args, order);
		try {
			while (cursor.moveToNext()) {
				// Each type needs a public constructor taking a Cursor; without one this fails
				// with IllegalStateException. The cursor is closed even then.
				rows.add(type.getConstructor(Cursor.class).newInstance(cursor));
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return rows;
	}

	private static <T> T queryOne(Class<T> type, Uri uri, String selection, String[] args) {
		// With no order, the first row is whichever the provider returns first.
		List<T> rows = query(type, uri, selection, args, null);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static int count(String projection, String selection, String[] args) {
		// Always counts message rows; projection is the aggregate, e.g. count(*). No row gives 0.
		Cursor cursor = db().query(MessageDBTable.CONTENT_URI, new String[] { projection }, selection, args, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** Updates the rows selected, or inserts the values when there is none. */
	private static void insertOrUpdate(Uri uri, ContentValues values, String selection, String[] args) {
		// These are two separate calls, not one transaction. The full values, key columns
		// included, are written in either case.
		if (db().update(uri, values, selection, args) == 0) {
			db().insert(uri, values);
		}
	}

	// ******************************* 消息 *******************************

	public static Uri addMessageToDB(YYMessage message) {
		return addMessageToDB(message, true);
	}

	/**
	 * Stores a message of the user and brings its conversation's recent chat up to it. Columns
	 * the message leaves unset take their defaults (status, res_status, ... 0).
	 */
	public static Uri addMessageToDB(YYMessage message, boolean notify) {
		ContentValues values = message.toContentValues();
		// The loop runs over a copy of the keys, since removing from the set being iterated would
		// throw ConcurrentModificationException. Dropping nulls lets the table's defaults apply
		// instead of NULL.
		for (String key : new ArrayList<String>(values.keySet())) {
			if (values.get(key) == null) {
				values.remove(key);
			}
		}
		// Set after the stripping, so every stored message names its user and conversation.
		values.put("self_id", selfId());
		values.put("group_chat_id", chatId(message));
		Uri uri = db().insert(MessageDBTable.CONTENT_URI, values);
		// The recent chat is kept in step even when notify is false; notify only decides whether
		// listeners hear of it.
		insertOrUpdateRecentChat(message);
		if (notify) {
			YYIMDBNotifier.getInstance().notifyMessageInsert(message);
			YYIMDBNotifier.getInstance().notifyRecentChatChange();
		}
		return uri;
	}

	/** @param uri a message's address, or MessageDBTable.CONTENT_URI; null changes nothing */
	public static int updateMessage(Uri uri, ContentValues values) {
		return updateMessage(uri, values, null, null);
	}

	public static int updateMessage(Uri uri, ContentValues values, String selection, String[] args) {
		int rows = uri == null ? 0 : db().update(uri, values, selection, args);
		// Listeners hear only of updates that changed a row.
		if (rows > 0) {
			YYIMDBNotifier.getInstance().notifyMessageUpdate();
		}
		return rows;
	}

	public static YYMessage queryMessageById(Integer id) {
		// id must not be null.
		return withContacts(queryOne(YYMessage.class, MessageDBTable.getContentURI(id.intValue()), null, null));
	}

	public static YYMessage queryMessageByPid(String pid) {
		// Scoped to the user, so a pid stored under another account is not found.
		return withContacts(queryOne(YYMessage.class, MessageDBTable.CONTENT_URI, "pid=? and self_id=?", new String[] { pid, selfId() }));
	}

	/** The message of a packet id; see queryMessageByPid. */
	public static YYMessage getMessageId(String pid) {
		return queryMessageByPid(pid);
	}

	/** Whether a message with this packet id is already stored for the user. */
	public static boolean isMessageReceived(String pid, String fromId) {
		return count("count(*)", "pid=? and self_id=?", new String[] { pid, selfId() }) > 0;
	}

	/** All messages of a conversation, oldest first. */
	public static List<YYMessage> queryMessages(String chatId) {
		return withContacts(query(YYMessage.class, MessageDBTable.CONTENT_URI, "self_id=? and group_chat_id=?",
				new String[] { selfId(), JUMPHelper.getFullId(chatId) }, "date, _id"));
	}

	/**
	 * A page of a conversation: the limit messages before the offset newest ones, oldest first.
	 */
	public static List<YYMessage> queryMessages(String chatId, int offset, int limit) {
		// E.g. offset 20 and limit 10 give "20,10": newest first, the 21st to 30th messages, which
		// are reversed below to oldest first. _id breaks ties on equal dates, so pages neither
		// overlap nor skip.
		Uri page = MessageDBTable.CONTENT_URI.buildUpon().appendQueryParameter(YYIMContentProvider.LIMIT, offset + "," + limit).build();
		List<YYMessage> messages = query(YYMessage.class, page, "self_id=? and group_chat_id=?",
				new String[] { selfId(), JUMPHelper.getFullId(chatId) }, "date DESC, _id DESC");
		Collections.reverse(messages);
		return withContacts(messages);
	}

	/** The image messages (type 8) of a conversation, oldest first. */
	public static List<YYMessage> queryImageMessage(String chatId) {
		return withContacts(query(YYMessage.class, MessageDBTable.CONTENT_URI, "self_id=? and group_chat_id=? and type=?",
				new String[] { selfId(), JUMPHelper.getFullId(chatId), "8" }, "date, _id"));
	}

	/** The user's text messages (type 2) that contain key, newest first. */
	public static List<YYMessage> queryMessageBykey(String key) {
		// % and _ in key act as LIKE wildcards, and SQLite's LIKE ignores ASCII case.
		return withContacts(query(YYMessage.class, MessageDBTable.CONTENT_URI, "self_id=? and type=? and message like ?",
				new String[] { selfId(), "2", "%" + key + "%" }, "date DESC"));
	}

	/** Unread received messages (direction 0, status 0) of the user. */
	public static int queryNewMessageCount() {
		// Direction 0 is received and status 0 unread. The numbers are passed as strings, like
		// every selection argument.
		return count("count(*)", "self_id=? and direction=? and status=?", new String[] { selfId(), "0", "0" });
	}

	/** Conversations that have unread received messages. */
	public static int queryNewNotifyUserCount() {
		// Each conversation counts once, however many unread messages it has.
		return count("count(distinct group_chat_id)", "self_id=? and direction=? and status=?", new String[] { selfId(), "0", "0" });
	}

	/** Unread received messages that mention the user (ISAT 1). */
	public static int queryOwnNewMsgCount() {
		return count("count(*)", "self_id=? and direction=? and status=? and ISAT=?", new String[] { selfId(), "0", "0", "1" });
	}

	/** Deletes a conversation: its messages and its recent chat. Returns the messages deleted. */
	public static int deleteChat(String chatId) {
		String[] args = new String[] { selfId(), JUMPHelper.getFullId(chatId) };
		// Both deletes run before the one pair of notifications; the count returned covers
		// messages only.
		db().delete(RecentMessageDBTable.CONTENT_URI, "self_id=? and group_chat_id=?", args);
		return deleted(db().delete(MessageDBTable.CONTENT_URI, "self_id=? and group_chat_id=?", args));
	}

	/** Deletes the message with this packet id. */
	public static int deleteSingleChat(String pid) {
		return deleted(db().delete(MessageDBTable.CONTENT_URI, "pid=? and self_id=?", new String[] { pid, selfId() }));
	}

	/** Deletes all messages and recent chats of the user. */
	public static int deleteAllChat() {
		String[] args = new String[] { selfId() };
		db().delete(RecentMessageDBTable.CONTENT_URI, "self_id=?", args);
		return deleted(db().delete(MessageDBTable.CONTENT_URI, "self_id=?", args));
	}

	/** Tells of messages deleted. */
	private static int deleted(int rows) {
		YYIMDBNotifier.getInstance().notifyMessage();
		YYIMDBNotifier.getInstance().notifyRecentChatChange();
		return rows;
	}

	/** Sets the sender's (or peer's) user and, outside groups, the peer's roster entry. */
	private static YYMessage withContacts(YYMessage message) {
		if (message != null) {
			withContacts(Collections.singletonList(message));
		}
		return message;
	}

	/**
	 * There is one user and roster lookup per distinct peer. containsKey also remembers a null
	 * result, so an unknown peer is not queried again. Group messages look the roster up but never
	 * get it.
	 */
	private static List<YYMessage> withContacts(List<YYMessage> messages) {
		Map<String, YYUser> users = new HashMap<String, YYUser>();
		Map<String, YYRoster> rosters = new HashMap<String, YYRoster>();
		for (YYMessage message : messages) {
			String oppo = JUMPHelper.getFullId(message.getOppoId());
			if (!users.containsKey(oppo)) {
				users.put(oppo, queryUser(oppo));
				rosters.put(oppo, YYIMRosterDBUtil.queryRoster(oppo));
			}
			message.setUser(users.get(oppo));
			if (!message.isGroupChat()) {
				message.setRoster(rosters.get(oppo));
			}
		}
		return messages;
	}

	// ******************************* 最近会话 *******************************

	/**
	 * Brings the recent chat of the message's conversation to the message's date and type; an
	 * unread received message (direction 0, status 0) counts one more new message, and one that
	 * mentions the user sets ISAT.
	 */
	public static void insertOrUpdateRecentChat(YYMessage message) {
		if (message == null) {
			return;
		}
		String[] args = new String[] { selfId(), chatId(message) };
		// Calling equals on Integer.valueOf(0) lets a null direction or status count as not
		// unread.
		boolean unread = Integer.valueOf(0).equals(message.getDirection()) && Integer.valueOf(0).equals(message.getStatus());
		int count = unread ? 1 : 0;
		int at = 0;
		Cursor cursor = db().query(RecentMessageDBTable.CONTENT_URI, new String[] { "newmsg_count", "ISAT" },
				"self_id=? and group_chat_id=?", args, null);
		boolean exists = cursor.moveToFirst();
		if (exists) {
			// E.g. a stored newmsg_count of 3 becomes 4 for an unread message and stays 3 for a
			// sent or read one.
			count += cursor.getInt(0);
			at = cursor.getInt(1);
		}
		cursor.close();
		ContentValues values = new ContentValues();
		values.put("chat_type", message.getChat_type());
		// The date becomes the stored message's own, whatever the row held before.
		values.put("date", Long.valueOf(message.getDate()));
		values.put("newmsg_count", Integer.valueOf(count));
		// ISAT only goes to 1 here, from an unread mention; once set, it stays until
		// updateRecentChat clears it.
		values.put("ISAT", Integer.valueOf(unread && Integer.valueOf(1).equals(message.getAt()) ? 1 : at));
		if (exists) {
			db().update(RecentMessageDBTable.CONTENT_URI, values, "self_id=? and group_chat_id=?", args);
		} else {
			values.put("self_id", args[0]);
			values.put("group_chat_id", args[1]);
			db().insert(RecentMessageDBTable.CONTENT_URI, values);
		}
	}

	/** Updates the recent chat of a conversation (newmsg_count, ISAT, ...). */
	public static int updateRecentChat(String chatId, ContentValues values) {
		// Values are written as given, and no listener is told.
		return db().update(RecentMessageDBTable.CONTENT_URI, values, "self_id=? and group_chat_id=?",
				new String[] { selfId(), JUMPHelper.getFullId(chatId) });
	}

	/** The user's recent chats, newest first. */
	public static List<YYRecentChat> queryRecentChat() {
		return query(YYRecentChat.class, RecentMessageDBTable.CONTENT_URI, "self_id=?", new String[] { selfId() }, "date DESC");
	}

	// ******************************* 聊天设置 *******************************

	public static YYChatExtra queryChatExtra(String chatId) {
		return queryOne(YYChatExtra.class, ChatExtraDBTable.CONTENT_URI, "self_id=? and chat_id=?",
				new String[] { selfId(), JUMPHelper.getFullId(chatId) });
	}

	public static void insertOrUpdateChatExtra(YYChatExtra extra) {
		ContentValues values = extra.toContentValues();
		// self_id goes into the values so that an inserted row belongs to the user.
		values.put("self_id", selfId());
		insertOrUpdate(ChatExtraDBTable.CONTENT_URI, values, "self_id=? and chat_id=?",
				new String[] { selfId(), JUMPHelper.getFullId(extra.getChatId()) });
		YYIMDBNotifier.getInstance().notifyChatExtra();
	}

	public static YYChatGroupExtra queryChatGroupExtra(String chatGroupId) {
		return queryOne(YYChatGroupExtra.class, ChatGroupExtraDBTable.CONTENT_URI, "self_id=? and chat_group_id=?",
				new String[] { selfId(), JUMPHelper.getFullId(chatGroupId) });
	}

	public static void insertOrUpdateChatGroupExtra(YYChatGroupExtra extra) {
		ContentValues values = extra.toContentValues();
		values.put("self_id", selfId());
		insertOrUpdate(ChatGroupExtraDBTable.CONTENT_URI, values, "self_id=? and chat_group_id=?",
				new String[] { selfId(), JUMPHelper.getFullId(extra.getChatGroupId()) });
		YYIMDBNotifier.getInstance().notifyChatGroupExtra();
	}

	// ******************************* 文件 *******************************

	/** Stores the file of a file message once: a second call for the same message updates it. */
	public static void insertFile(YYFile file) {
		ContentValues values = file.toContentValues();
		values.put("self_id", selfId());
		// Keyed by packet id within the user, so storing the file of a message twice keeps one
		// row.
		insertOrUpdate(FileDBTable.CONTENT_URI, values, "self_id=? and pid=?", new String[] { selfId(), file.getPid() });
		YYIMDBNotifier.getInstance().notifyFile();
	}

	/** @param direction 0 the files received, 1 those sent; newest first */
	public static List<YYFile> queryFileByType(int direction) {
		return query(YYFile.class, FileDBTable.CONTENT_URI, "self_id=? and direction=?",
				new String[] { selfId(), String.valueOf(direction) }, "date DESC");
	}

	public static int deleteFileById(int id) {
		int rows = db().delete(FileDBTable.CONTENT_URI, "_id=? and self_id=?", new String[] { String.valueOf(id), selfId() });
		YYIMDBNotifier.getInstance().notifyFile();
		return rows;
	}

	/** The upload record of a message's file, or null. */
	public static YYFileHttpEntity queryFileHttp(String id) {
		// Keyed by ID alone, not by user.
		return queryOne(YYFileHttpEntity.class, FileHttpDBTable.CONTENT_URI, "ID=?", new String[] { id });
	}

	/** Updates the upload record named by the values' ID. */
	public static int updateFileHttp(ContentValues values) {
		// The values must carry ID; it both selects the row and is rewritten to itself.
		return db().update(FileHttpDBTable.CONTENT_URI, values, "ID=?", new String[] { values.getAsString("ID") });
	}

	// ******************************* 群 *******************************

	/** The user's groups whose name contains key. */
	public static List<YYChatGroup> queryChatGroupByKey(String key) {
		return query(YYChatGroup.class, ChatGroupDBTable.CONTENT_URI, "self_id=? and name like ?",
				new String[] { selfId(), "%" + key + "%" }, "name");
	}

	/** The group if the user collected it (chat_group_type 1), else null. */
	public static YYChatGroup queryCollectChatgroup(String chatGroupId) {
		return queryOne(YYChatGroup.class, ChatGroupDBTable.CONTENT_URI, "self_id=? and chat_group_id=? and chat_group_type=?",
				new String[] { selfId(), JUMPHelper.getFullId(chatGroupId), "1" });
	}

	public static List<YYChatGroup> queryCollectChatGroups() {
		return query(YYChatGroup.class, ChatGroupDBTable.CONTENT_URI, "self_id=? and chat_group_type=?",
				new String[] { selfId(), "1" }, "name");
	}

	public static int updateChatGroup(String chatGroupId, ContentValues values) {
		int rows = db().update(ChatGroupDBTable.CONTENT_URI, values, "self_id=? and chat_group_id=?",
				new String[] { selfId(), JUMPHelper.getFullId(chatGroupId) });
		YYIMDBNotifier.getInstance().notifyChatGroup();
		return rows;
	}

	/** Stores a group of the user with its name; a new one is not collected. */
	public static void insertOrUpdateChatGroup(String chatGroupId, String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		if (updateChatGroup(chatGroupId, values) == 0) {
			// Only a new row needs its owner and full id; an update changes the name alone.
			values.put("self_id", selfId());
			values.put("chat_group_id", JUMPHelper.getFullId(chatGroupId));
			db().insert(ChatGroupDBTable.CONTENT_URI, values);
		}
	}

	/** Forgets a group the user left, with its members. */
	public static void deleteChatGroup(String chatGroupId) {
		String id = JUMPHelper.getFullId(chatGroupId);
		db().delete(ChatGroupDBTable.CONTENT_URI, "self_id=? and chat_group_id=?", new String[] { selfId(), id });
		// Members are removed by group alone, for every user who stored them.
		db().delete(ChatGroupMemberDBTable.CONTENT_URI, "chat_group_id=?", new String[] { id });
		YYIMDBNotifier.getInstance().notifyChatGroup();
		YYIMDBNotifier.getInstance().notifyMember();
	}

	/** The user's groups, by name. */
	public static List<YYChatGroup> queryChatGroups() {
		return query(YYChatGroup.class, ChatGroupDBTable.CONTENT_URI, "self_id=?", new String[] { selfId() }, "name");
	}

	public static YYChatGroup queryChatGroup(String chatGroupId) {
		return queryOne(YYChatGroup.class, ChatGroupDBTable.CONTENT_URI, "self_id=? and chat_group_id=?",
				new String[] { selfId(), JUMPHelper.getFullId(chatGroupId) });
	}

	/** Puts the members of a group in place of those stored, when they differ. */
	public static void replaceChatGroupMembers(String chatGroupId, List<YYChatGroupMember> members) {
		// Compared as sets of ContentValues, so order and repeats do not count. The same members
		// in another order cause no write and no notification.
		Set<ContentValues> stored = new HashSet<ContentValues>();
		for (YYChatGroupMember member : queryChatGroupMembers(chatGroupId)) {
			stored.add(member.toContentValues());
		}
		Set<ContentValues> given = new HashSet<ContentValues>();
		for (YYChatGroupMember member : members) {
			given.add(member.toContentValues());
		}
		if (stored.equals(given)) {
			return;
		}
		// The delete uses the argument's full id, while the rows inserted take chat_group_id from
		// each member's own values.
		db().delete(ChatGroupMemberDBTable.CONTENT_URI, "chat_group_id=?", new String[] { JUMPHelper.getFullId(chatGroupId) });
		for (YYChatGroupMember member : members) {
			db().insert(ChatGroupMemberDBTable.CONTENT_URI, member.toContentValues());
		}
		YYIMDBNotifier.getInstance().notifyMember();
	}

	public static List<YYChatGroupMember> queryChatGroupMembers(String chatGroupId) {
		return query(YYChatGroupMember.class, ChatGroupMemberDBTable.CONTENT_URI, "chat_group_id=?",
				new String[] { JUMPHelper.getFullId(chatGroupId) }, "name");
	}

	// ******************************* 公众号 *******************************

	public static List<YYPubAccount> queryPubAccounts() {
		return query(YYPubAccount.class, PubAccountDBTable.CONTENT_URI, "self_id=?", new String[] { selfId() }, "name");
	}

	/** Puts the accounts the user follows in place of those stored. */
	public static void replacePubAccounts(List<YYPubAccount> accounts) {
		// Delete, then insert, so an empty list clears the user's accounts.
		db().delete(PubAccountDBTable.CONTENT_URI, "self_id=?", new String[] { selfId() });
		for (YYPubAccount account : accounts) {
			ContentValues values = account.toContentValues();
			values.put("self_id", selfId());
			db().insert(PubAccountDBTable.CONTENT_URI, values);
		}
		YYIMDBNotifier.getInstance().notifyPubAccounts();
	}

	public static YYPubAccount queryPubAccount(String id) {
		return queryOne(YYPubAccount.class, PubAccountDBTable.CONTENT_URI, "self_id=? and pub_account_id=?",
				new String[] { selfId(), JUMPHelper.getFullId(id) });
	}

	// ******************************* 用户 *******************************

	public static YYUser queryUser(String userId) {
		// Users are keyed by full jid only and shared by every account on the device.
		return queryOne(YYUser.class, UserDBTable.CONTENT_URI, "jid=?", new String[] { JUMPHelper.getFullId(userId) });
	}

	public static void insertOrUpdateUser(YYUser user) {
		insertOrUpdate(UserDBTable.CONTENT_URI, user.toContentValues(), "jid=?", new String[] { JUMPHelper.getFullId(user.getUserId()) });
		YYIMDBNotifier.getInstance().notifyUser();
	}

	// ******************************* 组织结构 *******************************

	public static void insertOrUpdateStruct(YYOrgStruct struct) {
		// Not scoped to the user, and id is used as given, not as a full id.
		insertOrUpdate(OrgStructDBTable.CONTENT_URI, struct.toContentValues(), "id=?", new String[] { struct.getId() });
	}

	/** The children of a node. */
	public static List<YYOrgStruct> queryStruct(String parentId) {
		return query(YYOrgStruct.class, OrgStructDBTable.CONTENT_URI, "parent_id=?", new String[] { parentId }, null);
	}

	/** The nodes whose name contains key. */
	public static List<YYOrgStruct> queryStructByKey(String key) {
		return query(YYOrgStruct.class, OrgStructDBTable.CONTENT_URI, "name like ?", new String[] { "%" + key + "%" }, null);
	}

	// ******************************* 云文件 *******************************

	/** The folder dirId of a disk, or null. */
	public static YYCloudFile queryCloudFile(String dirId, String owner) {
		// dir 1 marks folders and 0 files. The folder is found by id and owner, in whatever parent
		// it lies.
		return queryOne(YYCloudFile.class, CloudFileDBTable.CONTENT_URI, "id=? and parent_owner=? and dir=?",
				new String[] { dirId, owner, "1" });
	}

	/** The files (not folders) in a folder. */
	public static List<YYCloudFile> queryCloudFiles(String parentId, String owner) {
		return queryChildren(parentId, owner, "0");
	}

	/** The folders in a folder. */
	public static List<YYCloudFile> queryCloudDirFiles(String parentId, String owner) {
		return queryChildren(parentId, owner, "1");
	}

	private static List<YYCloudFile> queryChildren(String parentId, String owner, String dir) {
		return query(YYCloudFile.class, CloudFileDBTable.CONTENT_URI, "parent_dir_id=? and parent_owner=? and dir=?",
				new String[] { parentId, owner, dir }, YYCloudFile.NAME);
	}

	/** Stores a file or folder, known by its id, folder and owner. */
	public static void insertOrUpdateCloudFile(YYCloudFile file) {
		insertOrUpdate(CloudFileDBTable.CONTENT_URI, file.toContentValues(), "id=? and parent_dir_id=? and parent_owner=?",
				new String[] { file.getId(), file.getParentDirId(), file.getParentOwner() });
		YYIMDBNotifier.getInstance().notifyCloudFile();
	}

	/** Updates the folder dirId of a disk. */
	public static int updateCloudDirFile(String dirId, String owner, ContentValues values) {
		// Only folders match (dir 1).
		return db().update(CloudFileDBTable.CONTENT_URI, values, "id=? and parent_owner=? and dir=?", new String[] { dirId, owner, "1" });
	}

	/** Updates the file attachId in folder dirId of a disk. */
	public static int updateCloudFile(String attachId, String dirId, String owner, ContentValues values) {
		return db().update(CloudFileDBTable.CONTENT_URI, values, "id=? and parent_dir_id=? and parent_owner=? and dir=?",
				new String[] { attachId, dirId, owner, "0" });
	}

	/** Sets where the file is kept on this device. */
	public static int updateCloudFile(String attachId, String dirId, String owner, String localPath) {
		ContentValues values = new ContentValues();
		values.put(YYCloudFile.LOCAL_PATH, localPath);
		return updateCloudFile(attachId, dirId, owner, values);
	}

	/** Moves a file, as the values of file, into folder newDir. */
	public static int updateCloudFile(YYCloudFile file, String newDir) {
		// The values get the new parent, but the row is found by the file's current parent, so
		// file must still hold its old folder.
		ContentValues values = file.toContentValues();
		values.put(YYCloudFile.PARENTDIRID, newDir);
		return updateCloudFile(file.getId(), file.getParentDirId(), file.getParentOwner(), values);
	}

	public static int deleteCloudFile(String id, String dirId, String owner) {
		YYIMDBNotifier.getInstance().notifyCloudFile();
		return db().delete(CloudFileDBTable.CONTENT_URI, "id=? and parent_dir_id=? and parent_owner=?", new String[] { id, dirId, owner });
	}

	/** Deletes a folder with all the files and folders in it. */
	public static void deleteBelongToCloudDirFile(String dirId, String owner) {
		// Depth first: a subfolder's contents go before its parent's, and each folder's own row
		// goes last. The call nests one level per folder depth, and no listener is told.
		for (YYCloudFile dir : queryCloudDirFiles(dirId, owner)) {
			deleteBelongToCloudDirFile(dir.getId(), owner);
		}
		// Removes the files and folders directly in dirId, then the folder itself.
		db().delete(CloudFileDBTable.CONTENT_URI, "parent_dir_id=? and parent_owner=?", new String[] { dirId, owner });
		db().delete(CloudFileDBTable.CONTENT_URI, "id=? and parent_owner=? and dir=?", new String[] { dirId, owner, "1" });
	}
}
