/*
 * Runs the IM database helpers in a Robolectric process whose preferences name user alice under
 * app key app and enterprise key etp. Each test writes rows through YYIMChatDBUtil or
 * YYIMRosterDBUtil and reads them back. The tests check counts, order and defaults, and that a
 * change of USER_ID hides another user's rows.
 */
package com.galnovex.sns.im.core;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.galnovex.sns.im.IMTestSession;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.db.ChatExtraDBTable;
import com.galnovex.sns.im.db.MessageDBTable;
import com.galnovex.sns.im.entity.YYChatExtra;
import com.galnovex.sns.im.entity.YYChatGroupExtra;
import com.galnovex.sns.im.entity.YYCloudFile;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardEntity;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The IM tables through the app's content provider, as the IM core reads and writes them. */
@RunWith(RobolectricTestRunner.class)
public class YYIMChatDBUtilTest {

	@Before
	public void logIn() throws Exception {
		IMTestSession.newProcess();
		YYIMPreferenceConfig.getInstance().setString("APP_KEY", "app");
		YYIMPreferenceConfig.getInstance().setString("ETP_KEY", "etp");
		YYIMPreferenceConfig.getInstance().setString("USER_ID", "alice");
	}

	/**
	 * Builds a chat message with peer as the other side: direction 0 is a message from peer to
	 * alice, and any other direction is from alice to peer.
	 */
	private static YYMessage message(String pid, String peer, int direction, long date) {
		YYMessage message = new YYMessage();
		message.setPid(pid);
		message.setChat_type("chat");
		message.setType(2);
		message.setMessage("{\"content\":\"hi " + pid + "\"}");
		message.setDirection(direction);
		message.setFromId(direction == 0 ? peer : "alice");
		message.setToId(direction == 0 ? "alice" : peer);
		message.setOppoId(peer);
		message.setStatus(0);
		message.setDate(date);
		return message;
	}

	@Test
	public void messagesAreKeptPerUserAndConversationWithUnreadCountsAndPages() {
		YYMessage mention = message("p1", "bob", 0, 1000);
		mention.setAt(1);
		YYIMChatDBUtil.addMessageToDB(mention, true);
		Uri sent = YYIMChatDBUtil.addMessageToDB(message("p2", "bob", 1, 2000));
		YYIMChatDBUtil.addMessageToDB(message("p3", "carol", 0, 3000));

		List<YYMessage> bob = YYIMChatDBUtil.queryMessages("bob");
		assertEquals(2, bob.size());
		assertEquals("p1", bob.get(0).getPid());
		assertEquals("p2", bob.get(1).getPid());
		assertEquals(Integer.valueOf(0), bob.get(0).getRes_status());
		assertEquals("hi p2", YYIMChatDBUtil.queryMessageById(Integer.valueOf(sent.getLastPathSegment())).getChatContent().getMessage());
		// Two messages came from peers (p1 and p3) in two chats, and only p1, the one with
		// setAt(1), is counted as own.
		assertEquals(2, YYIMChatDBUtil.queryNewMessageCount());
		assertEquals(2, YYIMChatDBUtil.queryNewNotifyUserCount());
		assertEquals(1, YYIMChatDBUtil.queryOwnNewMsgCount());
		// Here the peer is matched by its full id: bob with the app and etp keys and an
		// @im/android suffix.
		assertTrue(YYIMChatDBUtil.isMessageReceived("p1", "bob.app.etp@im/android"));
		assertEquals(1, YYIMChatDBUtil.queryMessageBykey("p3").size());

		// the 30 s timer fails only a row still sending; a delivered one stays
		ContentValues failed = new ContentValues();
		failed.put("status", 1);
		ContentValues delivered = new ContentValues();
		delivered.put("status", 2);
		YYIMChatDBUtil.updateMessage(MessageDBTable.CONTENT_URI, delivered, "pid=?", new String[] { "p2" });
		// Returns 0 because p2 now has status 2, so the status=0 selection matches no row; a null
		// uri updates nothing either.
		assertEquals(0, YYIMChatDBUtil.updateMessage(sent, failed, "status=?", new String[] { "0" }));
		assertEquals(0, YYIMChatDBUtil.updateMessage(null, failed));

		for (int i = 0; i < 5; i++) {
			YYIMChatDBUtil.addMessageToDB(message("q" + i, "dan", 1, 10000 + i));
		}
		// Offset and count page backward from the newest message, while each page reads oldest
		// first: over q0..q4, offset 0 gives q3, q4 and offset 2 gives q1, q2.
		List<YYMessage> newest = YYIMChatDBUtil.queryMessages("dan", 0, 2);
		assertEquals("q3", newest.get(0).getPid());
		assertEquals("q4", newest.get(1).getPid());
		assertEquals("q1", YYIMChatDBUtil.queryMessages("dan", 2, 2).get(0).getPid());

		// another user on the device sees none of it
		YYIMPreferenceConfig.getInstance().setString("USER_ID", "erin");
		assertFalse(YYIMChatDBUtil.isMessageReceived("p1", "bob"));
		assertEquals(0, YYIMChatDBUtil.queryNewMessageCount());
		assertTrue(YYIMChatDBUtil.queryRecentChat().isEmpty());

		YYIMPreferenceConfig.getInstance().setString("USER_ID", "alice");
		// Deleting bob's chat removes its two rows, leaving p3 as the one new message and carol
		// and dan as the recent chats.
		assertEquals(2, YYIMChatDBUtil.deleteChat("bob"));
		assertEquals(1, YYIMChatDBUtil.queryNewMessageCount());
		assertEquals(2, YYIMChatDBUtil.queryRecentChat().size());
	}

	@Test
	public void aGroupByHiddenInTheSelectionReadsTheHighestGroupVersion() {
		// Only g1 is a group message, and only it gets BIG_GROUP_VERSION 7; g2 stays a one-to-one
		// chat.
		YYMessage first = message("g1", "team", 0, 1000);
		first.setChat_type("groupchat");
		ContentValues version = new ContentValues();
		version.put("BIG_GROUP_VERSION", 7);
		YYIMChatDBUtil.updateMessage(YYIMChatDBUtil.addMessageToDB(first), version);
		YYIMChatDBUtil.addMessageToDB(message("g2", "team", 0, 2000));

		// MessageHandler.getMaxGroupVersion's query
		Cursor cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, new String[] { "max(BIG_GROUP_VERSION)" },
				"self_id=? and group_chat_id=? ) group by (group_chat_id", new String[] { "alice.app.etp", "team.app.etp" }, null);
		// The selection closes the parenthesis that the query puts around it and then adds the
		// group by, so one max comes back per group chat id.
		assertTrue(cursor.moveToNext());
		assertEquals(7, cursor.getInt(0));
		cursor.close();
	}

	@Test
	public void aRecentChatBringsThePeersUserAndContact() {
		VCardEntity card = new VCardEntity();
		card.setUserId("bob");
		card.setName("Bob");
		YYIMChatDBUtil.insertOrUpdateUser(new YYUser(card));
		// bob becomes a contact named Bobby, while his vcard names him Bob.
		YYIMRosterDBUtil.bulkUpdateRosters(Collections.singletonList(new YYRoster("alice.app.etp", "bob", "Bobby", 1, 0)));
		YYIMChatDBUtil.addMessageToDB(message("p1", "bob", 0, 1000));
		YYIMChatDBUtil.addMessageToDB(message("p2", "carol", 0, 2000));

		// Recent chats come newest first, so carol (date 2000) is at 0 and bob at 1.
		YYRecentChat bob = YYIMRosterDBUtil.queryRecentRosters().get(1);
		assertEquals("Bob", bob.getUser().getName());
		assertEquals("Bobby", bob.getRoster().getName());
		assertEquals("bob", bob.getRoster().getRosterId());
		YYRecentChat carol = YYIMChatDBUtil.queryRecentChat().get(0);
		// carol has neither a vcard nor a roster row, yet her chat carries an empty roster object
		// rather than null.
		assertNull(carol.getUser());
		assertNull(carol.getRoster().getId());
		assertEquals("Bob", YYIMChatDBUtil.queryMessageByPid("p1").getUser().getName());

		// an invite waiting for an answer is the one new friend
		YYIMRosterDBUtil.bulkUpdateRosters(Collections.singletonList(new YYRoster("alice.app.etp", "dave", "Dave", 0, 0)));
		// dave's roster differs from bob's only in the fourth constructor argument, 0 instead of
		// 1, and he is the one counted.
		assertEquals(1, YYIMChatManager.getInstance().getNewFriendsCount());
	}

	@Test
	public void chatSettingsAreStoredOncePerChatAndAGroupShowsNamesUnlessTurnedOff() {
		YYChatGroupExtra group = new YYChatGroupExtra("team");
		group.setChatTop(YYChatGroupExtra.SETTING_ON);
		YYIMChatDBUtil.insertOrUpdateChatGroupExtra(group);
		YYChatGroupExtra stored = YYIMChatDBUtil.queryChatGroupExtra("team");
		// Settings left unset read back with their defaults: disturb off, member names on.
		assertEquals(YYChatGroupExtra.SETTING_ON, stored.getChatTop());
		assertEquals(YYChatGroupExtra.SETTING_OFF, stored.getChatDisturb());
		assertEquals(YYChatGroupExtra.SETTING_ON, stored.getShowMemberName());
		stored.setShowMemberName(YYChatGroupExtra.SETTING_OFF);
		YYIMChatDBUtil.insertOrUpdateChatGroupExtra(stored);
		assertEquals(YYChatGroupExtra.SETTING_OFF, YYIMChatDBUtil.queryChatGroupExtra("team").getShowMemberName());

		YYChatExtra chat = new YYChatExtra("bob");
		chat.setChatDisturb(YYChatExtra.SETTING_ON);
		YYIMChatDBUtil.insertOrUpdateChatExtra(chat);
		YYIMChatDBUtil.insertOrUpdateChatExtra(chat);
		assertEquals(YYChatExtra.SETTING_ON, YYIMChatDBUtil.queryChatExtra("bob").getChatDisturb());
		// Saving the same chat twice leaves one row, and group settings stay out of the chat extra
		// table, so only bob's row is there and team finds nothing.
		assertNull(YYIMChatDBUtil.queryChatExtra("team"));
		Cursor rows = YYIMDBHandler.getInstance().query(ChatExtraDBTable.CONTENT_URI, null, null, null, null);
		assertEquals(1, rows.getCount());
		rows.close();
	}

	/**
	 * Builds a cloud file or folder owned by cloud_disk_person_owner under the given parent id;
	 * its name equals its id.
	 */
	private static YYCloudFile cloudFile(String id, String parent, boolean dir) {
		YYCloudFile file = new YYCloudFile();
		file.setId(id);
		file.setParentDirId(parent);
		file.setParentOwner("cloud_disk_person_owner");
		file.setName(id);
		file.setDir(dir);
		return file;
	}

	@Test
	public void deletingACloudFolderDeletesWhatIsInIt() {
		YYIMChatDBUtil.insertOrUpdateCloudFile(cloudFile("root", "", true));
		YYIMChatDBUtil.insertOrUpdateCloudFile(cloudFile("docs", "root", true));
		YYIMChatDBUtil.insertOrUpdateCloudFile(cloudFile("old", "docs", true));
		YYIMChatDBUtil.insertOrUpdateCloudFile(cloudFile("a.txt", "old", false));
		YYIMChatDBUtil.insertOrUpdateCloudFile(cloudFile("b.txt", "root", false));
		// Saving b.txt again replaces its row, so root holds one file, b.txt, and one folder,
		// docs, and each of the two queries finds one.
		YYIMChatDBUtil.insertOrUpdateCloudFile(cloudFile("b.txt", "root", false));
		assertEquals(1, YYIMChatDBUtil.queryCloudFiles("root", "cloud_disk_person_owner").size());
		assertEquals(1, YYIMChatDBUtil.queryCloudDirFiles("root", "cloud_disk_person_owner").size());

		// Deleting docs removes it and, level by level, old and old's a.txt; b.txt, a sibling
		// under root, stays.
		YYIMChatDBUtil.deleteBelongToCloudDirFile("docs", "cloud_disk_person_owner");
		assertNull(YYIMChatDBUtil.queryCloudFile("docs", "cloud_disk_person_owner"));
		assertNull(YYIMChatDBUtil.queryCloudFile("old", "cloud_disk_person_owner"));
		assertTrue(YYIMChatDBUtil.queryCloudFiles("old", "cloud_disk_person_owner").isEmpty());
		assertEquals(1, YYIMChatDBUtil.queryCloudFiles("root", "cloud_disk_person_owner").size());
	}
}
