/*
 * Reads and writes contact rows in the local roster table through YYIMDBHandler. Most queries keep
 * only rows whose user_jid is the full ID of the signed-in user, so each account sees only its own
 * contacts. Contact and user IDs pass through JUMPHelper.getFullId before they are compared. The
 * three write methods call YYIMDBNotifier.notifyRoster so observers can reload. Updates drop the
 * four per-platform state columns, so stored state survives while other fields change. Recent
 * single chats come from the recent-message table instead.
 */
package com.galnovex.sns.im.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.galnovex.sns.im.db.RecentMessageDBTable;
import com.galnovex.sns.im.db.RosterDBTable;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友关系数据库工具类<br/>
 *
 */
public class YYIMRosterDBUtil {

    /**
     * 批量持久化IMRoster实体信息。
     * 
     * @param rosters
     *            roster实体列表
     */
    public static void bulkUpdateRosters(List<YYRoster> rosters) {
        // Insert or update for each roster: a query by contact and owner decides between update
        // and insert. The update drops the four state columns so the stored state is kept, while
        // an insert writes the full values including them.
        for (YYRoster roster : rosters) {
            Cursor cursor = YYIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI, RosterDBTable.ALL_COLUMNS, "jid=? and user_jid=?",
                    new String[] { JUMPHelper.getFullId(roster.getRosterId()), JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()) }, null);
            if (cursor.moveToFirst()) {
                ContentValues values = roster.toContentValues();
                values.remove("android_state");
                values.remove("web_state");
                values.remove("ios_state");
                values.remove("desk_state");
                YYIMDBHandler.getInstance().update(RosterDBTable.CONTENT_URI, values, "jid=? and user_jid=?",
                        new String[] { JUMPHelper.getFullId(roster.getRosterId()), JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()) });
            } else {
                YYIMDBHandler.getInstance().insert(RosterDBTable.CONTENT_URI, roster.toContentValues());
            }
            // The close follows the if/else, so the cursor is closed in both branches.
            // notifyRoster runs once after the whole batch, even for an empty list.
            cursor.close();
        }
        YYIMDBNotifier.getInstance().notifyRoster();
    }

    /**
     * 查询当前用户下subscription或type为1的联系人
     * 
     * @return
     */
    static List<YYRoster> queryRostersContainAsk() {
        // With no signed-in user this returns an empty list without touching the database.
        if (TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId())) {
            return new ArrayList<YYRoster>();
        }
        // Matches rows with subscription 1 and also rows with type 1, sorted by alias.
        Cursor cursor = YYIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI, RosterDBTable.ALL_COLUMNS, "user_jid=? and (subscription =? or type = ?)",
                new String[] { JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), String.valueOf(1), String.valueOf(1) }, "alias");
        List<YYRoster> rosters = new ArrayList<YYRoster>();
        while (cursor.moveToNext()) {
            YYRoster roster = new YYRoster(cursor);
            rosters.add(roster);
        }
        cursor.close();

        return rosters;
    }

    /**
     * 更新除了在线状态的好友信息
     * 
     * @param rosters
     */
    static void updateRosterWithOutSate(List<YYRoster> rosters) {
        // Performs updates only. A roster not already stored stays absent, because an update with
        // no matching row changes nothing. Observers are notified after each row, so a list of n
        // rosters fires n notifications.
        for (YYRoster roster : rosters) {
            ContentValues values = roster.toContentValues();
            values.remove("android_state");
            values.remove("web_state");
            values.remove("ios_state");
            values.remove("desk_state");
            YYIMDBHandler.getInstance().update(RosterDBTable.CONTENT_URI, values, "jid=? and user_jid=?",
                    new String[] { JUMPHelper.getFullId(roster.getRosterId()), JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()) });
            YYIMDBNotifier.getInstance().notifyRoster();
        }
    }

    /**
     * The contacts of the user who accepted (subscription 1), by alias.
     */
    public static List<YYRoster> queryRosters() {
        // Type is not checked here, so subscription 1 alone selects a row.
        Cursor cursor = YYIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI, RosterDBTable.ALL_COLUMNS, "user_jid=? and subscription=?",
                new String[] { JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), String.valueOf(1) }, "alias");
        List<YYRoster> rosters = new ArrayList<YYRoster>();
        while (cursor.moveToNext()) {
            rosters.add(new YYRoster(cursor));
        }
        cursor.close();
        return rosters;
    }

    /**
     * The user's contact, or null.
     */
    public static YYRoster queryRoster(String rosterId) {
        Cursor cursor = YYIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI, RosterDBTable.ALL_COLUMNS, "jid=? and user_jid=?",
                new String[] { JUMPHelper.getFullId(rosterId), JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()) }, null);
        // Only the first matching row is used, and no match gives null.
        YYRoster roster = cursor.moveToFirst() ? new YYRoster(cursor) : null;
        cursor.close();
        return roster;
    }

    /**
     * 根据JID集合，删除对应的联系人
     * 
     * @param jids
     */
    public static void deleteRosters(List<String> jids) {
        for (String jid : jids) {
            // Deletes by contact ID alone, without user_jid, so matching rows are removed under
            // every owner in the table. Observers are notified once after the loop.
            YYIMDBHandler.getInstance().delete(RosterDBTable.CONTENT_URI, "jid=?", new String[] { JUMPHelper.getFullId(jid) });
        }

        YYIMDBNotifier.getInstance().notifyRoster();
    }

    /**
     * 查询当前用户的最近单聊记录，按时间倒序
     * 
     * @return
     */
    static List<YYRecentChat> queryRecentRosters() {
        if (TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId())) {
            return new ArrayList<YYRecentChat>();
        }
        String fulljid = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        // chat_type chat limits the results to single chats, sorted newest first by date.
        Cursor cursor = YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_URI, RecentMessageDBTable.ALL_COLUMNS, "self_id =? and chat_type =?",
                new String[]{fulljid, "chat",} , "date DESC");
        List<YYRecentChat> rosters = new ArrayList<YYRecentChat>();
        while (cursor.moveToNext()) {
            YYRecentChat roster = new YYRecentChat(cursor);
            rosters.add(roster);
        }
        cursor.close();

        return rosters;
    }

    /**
     * 通过昵称查询联系人
     * 
     * @param key
     * @return
     */
    static List<YYRoster> queryRostersByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            // A null or empty key returns the full list from the current roster provider, which
            // may be a custom one rather than this table.
            return YYIMProviderHandler.getInstance().getRosterProvider().queryRosterItems();
        }
        // 查询 displayname jid 包含 key
        String mywhere = "user_jid=? and (alias like ? or jid like ?)";
        // Substring match on alias or contact ID. Example: key li becomes %li%. A % or _ inside
        // the key also acts as a LIKE wildcard.
        String likeKey = "%" + key + "%";
        Cursor cursor = YYIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI, RosterDBTable.ALL_COLUMNS, mywhere,
                new String[] { JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), likeKey, likeKey }, "alias");
        List<YYRoster> rosters = new ArrayList<YYRoster>();
        while (cursor.moveToNext()) {
            YYRoster roster = new YYRoster(cursor);
            rosters.add(roster);
        }
        cursor.close();

        return rosters;
    }

    /**
     * 获取好友邀请列表
     * 
     * @return
     */
    static List<YYRoster> queryRosterInvites() {
        if (TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId())) {
            return new ArrayList<YYRoster>();
        }
        // Invites are rows with subscription 0 and type 0 together, sorted by alias.
        Cursor cursor = YYIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI, RosterDBTable.ALL_COLUMNS, "user_jid=? and subscription =? and type = ?",
                new String[] { JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), String.valueOf(0), String.valueOf(0) }, "alias");
        List<YYRoster> rosters = new ArrayList<YYRoster>();
        while (cursor.moveToNext()) {
            YYRoster roster = new YYRoster(cursor);
            rosters.add(roster);
        }
        cursor.close();
        return rosters;
    }

    /***
     * 获取好友邀请数量
     * 
     * @return
     */
    static int queryRosterInviteCount() {
        int count = 0;
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        Cursor cursor = YYIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI, RosterDBTable.ALL_COLUMNS,
                "user_jid=? and subscription =? and type = ?",
                new String[]{userId, String.valueOf(0), String.valueOf(0)}, "alias");
        // getCount gives the total number of rows. moveToNext only guards the empty case, where
        // count stays 0.
        if (cursor.moveToNext()) {
            count = cursor.getCount();
        }

        cursor.close();
        return count;
    }
}
