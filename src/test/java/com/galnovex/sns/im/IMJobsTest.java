/*
 * Drives the IM client's public manager API end to end under Robolectric, against the session
 * helper's server, HTTP side and peer connections. Each test builds an IMTestSession, logs users
 * in through it and closes it afterwards. Most steps are asynchronous, so the tests poll queues
 * fed by callbacks or peer listeners with a timeout, or use waitFor until stored state or the
 * recorded broadcasts show the change. The chat manager is one shared instance, read through the
 * same reference in every test.
 */
package com.galnovex.sns.im;

import static com.galnovex.sns.im.IMTestSession.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMRosterManager;
import com.galnovex.sns.im.core.YYIMService;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.YYCloudFile;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.util.CommonConstants;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.YMStorageUtil;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket.ContentType;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jump.tcp.JUMPTCPConnection;
import org.jump.util.StringUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

/** The IM's jobs through YYIMChat as the app joins it, against the IM server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IMJobsTest {

	/**
	 * Built by each test, and the constructor receives the broadcast actions that are later looked
	 * for in im.broadcasts.
	 */
	private IMTestSession im;

	/**
	 * A singleton, so every test works through the same manager instance.
	 */
	private final YYIMChatManager chat = YYIMChatManager.getInstance();

	@After
	public void close() throws Exception {
		im.close();
	}

	@Test
	public void logsInReportsARefusedTokenComesBackAfterADropEndsOnAConflictAndLogsOut() throws Exception {
		im = new IMTestSession(CommonConstants.JUMP_CONNECTED, CommonConstants.JUMP_AUTHED,
				CommonConstants.CONNECTION_CONFLICT);

		// A refused token comes back as the server's error code and text, and leaves the client
		// disconnected.
		assertEquals("4001 用户名或密码错误", im.login("alice", "stolen"));
		assertFalse(chat.isConnected());

		im.login("alice");
		assertTrue(chat.isConnected());
		// The authenticated broadcast comes asynchronously after login returns, hence the wait;
		// the connected one must have arrived by then.
		waitFor(() -> im.broadcasts.contains(CommonConstants.JUMP_AUTHED));
		assertTrue(im.broadcasts.contains(CommonConstants.JUMP_CONNECTED));
		// Login starts the IM service, as Robolectric's shadow of the app records.
		assertEquals(YYIMService.class.getName(), shadowOf(im.app).getNextStartedService().getComponent().getClassName());

		// the server drops the connection: the IM connects and logs in again by itself
		im.broadcasts.clear();
		// drop returns how many connections of that full address it cut: exactly one, alice's.
		assertEquals(1, im.server.drop("alice.app.etp@im.test/android-v2.2"));
		waitFor(() -> im.broadcasts.contains(CommonConstants.JUMP_AUTHED) && chat.isConnected());

		// the same user logs in elsewhere: this session ends with the conflict
		JUMPTCPConnection elsewhere = im.peer("alice");
		waitFor(() -> im.broadcasts.contains(CommonConstants.CONNECTION_CONFLICT));
		assertFalse(chat.isConnected());
		elsewhere.disconnect();

		im.login("alice");
		// a guest logs in anonymously after alice: the session's id is the guest's, not alice's
		BlockingQueue<Object> guest = new LinkedBlockingQueue<Object>();
		// The callback feeds the queue, with "ok" standing for success.
		chat.loginAnonymously(IMTestSession.callBack(guest));
		assertEquals("ok", guest.poll(10, TimeUnit.SECONDS));
		String anonymous = JUMPManager.getInstance().getConnection().getUser();
		// The session's user id is the bare name of the connection's address, lowercased.
		assertEquals(StringUtils.parseBareName(anonymous).toLowerCase(), YYIMSessionManager.getInstance().getUserId());
		chat.logout();
		// Logout finishes asynchronously; the emptied ACCOUNT preference shows that the saved
		// login is cleared.
		waitFor(() -> !chat.isConnected() && YYIMPreferenceConfig.getInstance().getString("ACCOUNT", "").isEmpty());
		// The service started at login is stopped.
		assertEquals(YYIMService.class.getName(), shadowOf(im.app).getNextStoppedService().getComponent().getClassName());
	}

	/** The one message of the conversation with the peer. */
	private YYMessage only(String peer) {
		// Fails unless exactly one message is stored for the peer.
		List<YYMessage> messages = chat.getMessage(peer, "chat");
		assertEquals(1, messages.size());
		return messages.get(0);
	}

	@Test
	public void aTextGoesFromSendingToSentToReadAndOneWithoutReceiptFailsAndIsSentAgain() throws Exception {
		im = new IMTestSession();
		// Logs alice in and connects bob as a peer; listen queues each MessagePacket bob receives.
		JUMPTCPConnection bob = im.loginWithPeer("alice", "bob");
		BlockingQueue<MessagePacket> toBob = im.listen(bob, MessagePacket.class);

		chat.sendTextMessage("bob", "hello", "chat");
		MessagePacket got = toBob.poll(5, TimeUnit.SECONDS);
		assertEquals("hello", YYMessageContent.parseMessage(got.getContent(), got.getContentType()).getMessage());
		// The stored status moves to 2, then to 3 after bob's receipt without state, then to 4
		// after his read receipt; 1 further down is the failed state.
		waitFor(() -> only("bob").getStatus() == 2);
		bob.sendPacket(new MessageReceiptsPacket(got.getId(), null, got.getFrom(), null));
		waitFor(() -> only("bob").getStatus() == 3);
		bob.sendPacket(new MessageReceiptsPacket(got.getId(), null, got.getFrom(), MessageReceiptsPacket.STATE_READED));
		waitFor(() -> only("bob").getStatus() == 4);
		// Clears the conversation so that only() sees just the next message.
		chat.deleteChatById("bob");

		// the server takes the message and is stalled; the connection drops before any receipt
		im.server.silent(true);
		chat.sendTextMessage("bob", "lost?", "chat");
		// take waits up to 5000 ms for the message the server received.
		assertNotNull(im.server.take(MessagePacket.class, 5000));
		im.server.silent(false);
		im.server.drop("alice.app.etp@im.test/android-v2.2");
		// With no receipt before the drop, the message is marked failed (1) once the client has
		// reconnected.
		waitFor(() -> chat.isConnected() && only("bob").getStatus() == 1);

		// Resending by the stored row id brings the status back to 2, and bob now receives the
		// text.
		chat.resendMessage(only("bob").get_id());
		waitFor(() -> only("bob").getStatus() == 2);
		assertTrue(toBob.poll(5, TimeUnit.SECONDS).getContent().contains("lost?"));

		// the same for a file: it is uploaded, its message lost with the connection; the resend sends it
		chat.deleteChatById("bob");
		im.server.silent(true);
		chat.sendFileMessage("bob", file("notes.txt", "notes").getPath(), "chat");
		MessagePacket lost;
		// Other packets may reach the server first, so the loop stops at the file message.
		do {
			lost = im.server.take(MessagePacket.class, 5000);
		} while (lost.getContentType() != ContentType.file);
		im.server.silent(false);
		im.server.drop("alice.app.etp@im.test/android-v2.2");
		waitFor(() -> chat.isConnected() && only("bob").getStatus() == 1);
		// Res_status 1 records the attachment as uploaded even though its message failed.
		assertEquals(Integer.valueOf(1), only("bob").getRes_status());
		chat.resendMessage(only("bob").get_id());
		waitFor(() -> only("bob").getStatus() == 2);
		assertEquals("notes.txt", YYMessageContent.parseMessage(toBob.poll(5, TimeUnit.SECONDS).getContent(), ContentType.file).getFileName());
	}

	@Test
	public void aMessageReceivedIsStoredOnceBroadcastAnsweredAndNotifiedInTheBackground() throws Exception {
		im = new IMTestSession(YYIMDBNotifier.MESSAGE_ADD);
		// Puts the app in the background before login, so an incoming message also raises a
		// notification.
		im.inTheBackground();
		im.login("alice");
		JUMPTCPConnection bob = im.peer("bob");
		BlockingQueue<MessageReceiptsPacket> receipts = im.listen(bob, MessageReceiptsPacket.class);

		MessagePacket message = fromBob("m1", "are you there?");
		bob.sendPacket(message);
		waitFor(() -> chat.getUnreadMsgsCount() == 1);
		YYMessage stored = YYIMChatDBUtil.queryMessageByPid("m1");
		assertEquals("are you there?", stored.getChatContent().getMessage());
		// Direction 0 marks an incoming message, and the sender is stored by bob's bare id.
		assertEquals(Integer.valueOf(0), stored.getDirection());
		assertEquals("bob", stored.getFromId());

		// the server's arrival receipt, then the one of alice's device (no state)
		assertEquals(MessageReceiptsPacket.STATE_ARRIVAL, receipts.poll(5, TimeUnit.SECONDS).getState());
		MessageReceiptsPacket delivered = receipts.poll(5, TimeUnit.SECONDS);
		assertEquals("m1", delivered.getId());
		assertNull(delivered.getState());

		ShadowNotificationManager notifications = shadowOf((NotificationManager) im.app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Waits for both the database broadcast and a single notification, whose text is the
		// message.
		waitFor(() -> im.broadcasts.contains(YYIMDBNotifier.MESSAGE_ADD) && notifications.size() == 1);
		assertEquals("are you there?", shadowOf(notifications.getAllNotifications().get(0)).getContentText());

		// the server hands the same message on again: it is answered, not stored twice
		im.server.push("alice.app.etp@im.test", message);
		assertNull(receipts.poll(5, TimeUnit.SECONDS).getState());
		assertEquals(1, chat.getMessage("bob", "chat").size());
	}

	/** A text message of bob to alice. */
	private static MessagePacket fromBob(String id, String text) {
		MessagePacket message = new MessagePacket("bob.app.etp@im.test/android-v2.2", "alice.app.etp@im.test", ContentType.text,
				YYMessageContent.parseContent(new YYMessageContent(text, 2)), true);
		message.setId(id);
		return message;
	}

	@Test
	public void aNotifyMakesTheClientPullTheOfflinePagesStoreThemAndAckTheVersion() throws Exception {
		im = new IMTestSession();
		im.login("alice");
		// The first ack, sent at login, carries -1 for both values.
		assertEquals("-1 -1", im.http.acks.get(0));

		MessagePacket[] waiting = new MessagePacket[120];
		for (int i = 0; i < waiting.length; i++) {
			waiting[i] = fromBob("o" + i, "offline " + i);
		}
		// Hands the 120 messages to the server for alice; the notify that follows makes the client
		// pull them over HTTP.
		im.server.offline("alice.app.etp", waiting);
		waitFor(() -> im.http.acks.size() == 2);
		// The second value of the ack becomes 120, and the stored message version matches it.
		assertEquals("-1 120", im.http.acks.get(1));
		assertEquals(120L, chat.getYmSettings().getMessageVersion());
		List<YYMessage> stored = chat.getMessage("bob", "groupchat");
		assertEquals(120, stored.size());
		// Index 119 holds the last one sent, so the pulled messages keep their order.
		assertEquals("offline 119", stored.get(119).getChatContent().getMessage());
	}

	/** A file of the app's with the content. */
	private File file(String name, String content) throws Exception {
		File file = new File(im.app.getFilesDir(), name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void attachmentsAreUploadedAndSentWithTheirIdAndAReceivedImageDownloadsWithResume() throws Exception {
		im = new IMTestSession();
		JUMPTCPConnection bob = im.loginWithPeer("alice", "bob");
		BlockingQueue<MessagePacket> toBob = im.listen(bob, MessagePacket.class);

		File report = file("report.txt", "quarterly figures");
		File photo = file("photo.png", "a photo's bytes");
		File voice = file("voice.amr", "a voice");
		// Gives Robolectric's media player a 3000 ms duration for the voice file; the sent audio
		// reports it as 3 seconds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
		// A missing file fails at once through the callback, with the invalid-content error number
		// first.
		chat.sendFileMessage("bob", new File(im.app.getFilesDir(), "gone.txt").getPath(), "chat", IMTestSession.callBack(results));
		assertTrue(((String) results.poll(5, TimeUnit.SECONDS)).startsWith(YYMessageContent.ERRNO_INVALID_CONTENT + " "));
		chat.sendFileMessage("bob", report.getPath(), "chat");
		chat.sendImageMessage("bob", new String[] { photo.getPath() }, "chat", true);
		chat.sendAudioMessage("bob", voice.getPath(), "chat");
		chat.sendLocationMessage("bob", photo.getPath(), "Main St", 31.2, 121.5, "chat");
		Map<ContentType, YYMessageContent> sent = new HashMap<ContentType, YYMessageContent>();
		// Four packets arrive, for file, image, audio and location; each is keyed by type, so
		// arrival order doesn't matter, and each must carry an attach id from its upload.
		for (int i = 0; i < 4; i++) {
			MessagePacket packet = toBob.poll(5, TimeUnit.SECONDS);
			YYMessageContent content = YYMessageContent.parseMessage(packet.getContent(), packet.getContentType());
			assertNotNull(content.getAttachId());
			sent.put(packet.getContentType(), content);
		}
		assertEquals("report.txt", sent.get(ContentType.file).getFileName());
		assertEquals(3, sent.get(ContentType.audio).getDuration());
		// Only the file message counts as a sent file; the image, audio and location messages do
		// not.
		assertEquals(1, chat.getMineSendFile().size());
		assertEquals(4, chat.getMessage("bob", "chat").size());
		for (YYMessage message : chat.getMessage("bob", "chat")) {
			// Each stored row has res_status 1 and the same attach id that bob received, matched
			// by type name.
			assertEquals(Integer.valueOf(1), message.getRes_status());
			assertEquals(sent.get(ContentType.valueOf(message.getType())).getAttachId(), message.getChatContent().getAttachId());
		}

		// bob sends the photo back; a part of it is in the cache already
		YYMessageContent image = sent.get(ContentType.image);
		// The thumbnail's cache path: the attach id plus extension, with "_thrumb" appended to the
		// file name, in cache area 8.
		File cached = new File(YMStorageUtil.getCachePath(im.app, 8),
				FileUtils.appendFileName(image.getAttachId() + "." + image.getFileExtension(), "_thrumb"));
		cached.getParentFile().mkdirs();
		// "a photo" is 7 of the 15 bytes of "a photo's bytes", so the download resumes at byte 7.
		Files.write(cached.toPath(), "a photo".getBytes(StandardCharsets.UTF_8));
		MessagePacket back = new MessagePacket(bob.getUser(), "alice.app.etp@im.test", ContentType.image,
				YYMessageContent.parseContent(image), true);
		back.setId("back");
		bob.sendPacket(back);
		waitFor(() -> YYIMChatDBUtil.queryMessageByPid("back") != null
				&& YYIMChatDBUtil.queryMessageByPid("back").getRes_status() == 1);
		// The range header shows the resume point, and the cached file now holds the whole
		// content.
		assertEquals("bytes=7-", im.http.lastRange);
		assertEquals("a photo's bytes", new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void historyPagesUnreadCountsSearchDeleteAndMarkingReadWithItsReceipt() throws Exception {
		im = new IMTestSession();
		JUMPTCPConnection bob = im.loginWithPeer("alice", "bob");
		BlockingQueue<MessageReceiptsPacket> receipts = im.listen(bob, MessageReceiptsPacket.class);
		for (int i = 0; i < 5; i++) {
			bob.sendPacket(fromBob("h" + i, "note " + i));
		}
		// Five unread messages from bob, all in one recent conversation.
		waitFor(() -> chat.getUnreadMsgsCount() == 5);
		assertEquals(1, chat.getRecentChat().size());

		// Paging counts back from the newest: offset 0 with size 2 gives notes 3 and 4 in
		// ascending order, and offset 2 gives notes 1 and 2.
		List<YYMessage> page = chat.getMessage("bob", "chat", 0, 2);
		assertEquals(Arrays.asList("note 3", "note 4"),
				Arrays.asList(page.get(0).getChatContent().getMessage(), page.get(1).getChatContent().getMessage()));
		assertEquals("note 1", chat.getMessage("bob", "chat", 2, 2).get(0).getChatContent().getMessage());
		// Reading the history sends bob a read receipt for the newest message, h4; receipts of
		// other states come first and are skipped.
		MessageReceiptsPacket read;
		do {
			read = receipts.poll(5, TimeUnit.SECONDS);
		} while (read.getState() != MessageReceiptsPacket.STATE_READED);
		assertEquals("h4", read.getId());
		// Setting bob's messages to state 2 clears the unread count.
		chat.batchUpdateMessageState("bob", 2);
		assertEquals(0, chat.getUnreadMsgsCount());

		assertEquals(1, chat.getMessagesByKey("note 3").size());
		// A message deleted by its packet id no longer turns up in search.
		chat.deleteSingleChatById("h3");
		assertEquals(0, chat.getMessagesByKey("note 3").size());
		// Deleting the conversation also removes it from the recent chats.
		chat.deleteChatById("bob");
		assertTrue(chat.getMessage("bob", "chat").isEmpty());
		assertTrue(chat.getRecentChat().isEmpty());
	}

	@Test
	public void rosterGroupsUsersOrganisationPublicAccountsAndCloudDiskAreStored() throws Exception {
		im = new IMTestSession();
		// A company root with one sub-department and bob's card under the root, served to alice
		// after her login.
		im.server.department("1", "Company", null);
		im.server.department("sales", "Sales", "1");
		im.server.card("bob.app.etp", "Bob", "555", "1");
		im.server.pubAccount("news.app.etp", "News");
		im.login("alice");
		JUMPTCPConnection bob = im.peer("bob");
		BlockingQueue<PresencePacket> presences = im.listen(bob, PresencePacket.class);
		BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

		// bob accepts alice's request
		YYIMRosterManager.getInstance().addRoster("bob", IMTestSession.callBack(results));
		assertEquals("ok", results.poll(5, TimeUnit.SECONDS));
		// addRoster sends bob a subscribe presence, and his subscribed answer completes the roster
		// entry.
		PresencePacket asked = presences.poll(5, TimeUnit.SECONDS);
		assertEquals(PresencePacket.Type.subscribe, asked.getType());
		bob.sendPacket(new PresencePacket(asked.getFrom(), PresencePacket.Type.subscribed));
		waitFor(() -> YYIMRosterManager.getInstance().getRosters().size() == 1);
		assertEquals("bob", YYIMRosterManager.getInstance().getRosters().get(0).getRosterId());

		chat.loadUser("bob", IMTestSession.callBack(results));
		assertEquals("Bob", ((YYUser) results.poll(5, TimeUnit.SECONDS)).getName());
		assertEquals("555", chat.queryUser("bob").getMobile());

		chat.getRoot(IMTestSession.callBack(results));
		// The root load yields three entries, and two of them are stored locally under the root's
		// id.
		assertEquals(3, ((List<?>) results.poll(5, TimeUnit.SECONDS)).size());
		assertEquals(2, chat.queryStruct("1").size());
		// Search matches part of a name: "Sal" finds the sales department.
		assertEquals("sales", chat.queryStructByKey("Sal").get(0).getId());

		chat.createChatGroupAndInvite("team", Arrays.asList("bob"), IMTestSession.callBack(results));
		String team = (String) results.poll(5, TimeUnit.SECONDS);
		assertEquals("team", chat.getChatGroupById(team).getName());
		// Two members: alice, who created the group, and bob, who was invited.
		assertEquals(2, chat.getChatGroupMemberByid(team).size());

		chat.followPubAccount("news", IMTestSession.callBack(results));
		// On success the callback passes the server's message text.
		assertEquals("关注成功", results.poll(5, TimeUnit.SECONDS));
		waitFor(() -> chat.queryPubAccounts().size() == 1);
		assertEquals("News", chat.queryPubAccount("news").getName());

		chat.createCloudFile("docs", "cloud_disk_person_owner", "root", IMTestSession.callBack(results));
		assertEquals("ok", results.poll(5, TimeUnit.SECONDS));
		List<YYCloudFile> folders = chat.queryCloudDirFile("root", "cloud_disk_person_owner");
		assertEquals(1, folders.size());
		// the server lists it under the user's address: it is the same folder
		chat.loadPersonCloudFile("root");
		// Loading from the server replaces the folder rather than adding a copy: still one entry,
		// now with a later modify date.
		waitFor(() -> chat.queryCloudFile("root", "cloud_disk_person_owner", true).size() == 1
				&& chat.queryCloudFile("root", "cloud_disk_person_owner", true).get(0).getModifyDate() > folders.get(0).getModifyDate());
	}

	@Test
	public void conferencesAndAPasswordChangeOverHttpAndAChatLeftUndisturbed() throws Exception {
		im = new IMTestSession();
		im.server.card("alice.app.etp", "Alice", "123", null);
		im.http.conferenceAccount("acme", "conference-key");
		// The company id and app key in the preferences match the conference account registered on
		// the HTTP side, which the conference calls depend on.
		YYIMPreferenceConfig.getInstance().setString("COMPANY_IDENTIFER", "acme");
		YYIMPreferenceConfig.getInstance().setString("APPKEY_TEMP", "conference-key");
		im.inTheBackground();
		im.login("alice");
		// Waits until alice's own card, served by the server, is stored locally.
		waitFor(() -> chat.queryUser("alice") != null);
		BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

		chat.startConference("alice", "+49 40 1110,+49 40 2220", IMTestSession.callBack(results));
		assertTrue(((String) results.poll(5, TimeUnit.SECONDS)).startsWith("conf-"));
		chat.makeConference("alice", "555,666", IMTestSession.callBack(results));
		assertEquals("voip-123-2", results.poll(5, TimeUnit.SECONDS));

		chat.modifyPassword("s3cret", IMTestSession.callBack(results));
		assertEquals("s3cret", results.poll(5, TimeUnit.SECONDS));
		// The HTTP side now holds the new password for alice's account.
		assertEquals("s3cret", im.http.password("alice.app.etp"));
		// The session now uses a token that is not alice's, so the next change fails with error
		// 9002.
		im.token = "bob-token";
		chat.modifyPassword("stolen", IMTestSession.callBack(results));
		assertTrue(((String) results.poll(5, TimeUnit.SECONDS)).startsWith("9002 "));

		// bob's chat is set not to disturb: his message is stored, and no notification comes
		chat.setChatMsgDistub("bob", true);
		assertTrue(chat.IsChatMsgNoDistub("bob"));
		JUMPTCPConnection bob = im.peer("bob");
		bob.sendPacket(fromBob("quiet", "psst"));
		// A second message, with raw text content, sent to alice's full address; it counts as
		// unread too.
		bob.sendPacket(new MessagePacket(bob.getUser(), "alice.app.etp@im.test/android-v2.2", ContentType.text, "x", false));
		waitFor(() -> chat.getUnreadMsgsCount() == 2);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) im.app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Two unread messages and no notification while bob's chat is muted.
		assertEquals(0, notifications.size());
		chat.setChatMsgDistub("bob", false);
		bob.sendPacket(fromBob("loud", "hey"));
		// Unmuted, the next message from bob is notified.
		waitFor(() -> notifications.size() == 1);
	}
}
