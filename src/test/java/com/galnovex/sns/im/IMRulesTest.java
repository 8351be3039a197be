/*
 * Tests of the IM client's chat manager against a local IM server and its HTTP side, which
 * IMTestSession sets up on 127.0.0.1. They cover message states after receipts, copies sent from
 * the user's other devices, offline pulls with their acknowledgements, login errors, the ping
 * interval and the errors that calls report. Each test makes a new session in im before it logs
 * in, and close() ends that session afterwards. Results come back through queues fed by
 * call-backs, or through waitFor, which runs the main looper until a condition holds.
 */
package com.galnovex.sns.im;

import static com.galnovex.sns.im.IMTestSession.waitFor;
import static org.junit.Assert.*;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.util.CommonConstants;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket.ContentType;
import com.galnovex.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageCarbonPacket;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCInfoPacket;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jump.JUMPConfiguration;
import org.jump.tcp.JUMPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the IM's jobs rest on: receipts, copies, versions, errors, keep-alive. */
@RunWith(RobolectricTestRunner.class)
public class IMRulesTest {

	/**
	 * Set by each test, because the session's constructor starts the servers and renews the IM's
	 * singletons for that test alone.
	 */
	private IMTestSession im;

	/**
	 * newProcess does not renew the chat manager, so this one instance is the one every test
	 * calls.
	 */
	private final YYIMChatManager chat = YYIMChatManager.getInstance();

	/**
	 * Releases the connection and stops both servers, so the next test starts on fresh ports.
	 */
	@After
	public void close() throws Exception {
		im.close();
	}

	/**
	 * Turns a text into the content string that packets carry, so the peer's messages read like
	 * the app's own.
	 */
	private static String text(String text) {
		return YYMessageContent.parseContent(new YYMessageContent(text, 2));
	}

	/**
	 * The status of each stored message with the peer, in the order getMessage returns them, so an
	 * expected list must match in both length and order.
	 */
	private List<Integer> states(String peer, String chatType) {
		Integer[] states = chat.getMessage(peer, chatType).stream().map(YYMessage::getStatus).toArray(Integer[]::new);
		return Arrays.asList(states);
	}

	@Test
	public void aReadReceiptReadsWhatCameBeforeButNeitherAFailedMessageNorGoesBack() throws Exception {
		im = new IMTestSession();
		JUMPTCPConnection bob = im.loginWithPeer("alice", "bob");
		BlockingQueue<MessagePacket> toBob = im.listen(bob, MessagePacket.class);
		for (String text : new String[] { "one", "two", "three" }) {
			chat.sendTextMessage("bob", text, "chat");
			toBob.poll(5, TimeUnit.SECONDS);
		}
		waitFor(() -> states("bob", "chat").equals(Arrays.asList(2, 2, 2)));
		List<YYMessage> sent = chat.getMessage("bob", "chat");
		// Sets only the first message to state 1 in the store, and the receipts below leave it
		// there.
		chat.updateMessageState(sent.get(0).get_id(), 1);

		// A read receipt for the second message sets it to 4, while the first keeps 1 and the
		// third, sent after it, keeps 2.
		bob.sendPacket(new MessageReceiptsPacket(sent.get(1).getPid(), null, "alice.app.etp@im.test", MessageReceiptsPacket.STATE_READED));
		waitFor(() -> states("bob", "chat").equals(Arrays.asList(1, 4, 2)));
		// the device's receipt comes late: what is read stays read
		bob.sendPacket(new MessageReceiptsPacket(sent.get(1).getPid(), null, "alice.app.etp@im.test", null));
		bob.sendPacket(new MessageReceiptsPacket(sent.get(2).getPid(), null, "alice.app.etp@im.test", null));
		// Receipts without a state set the third message to 3, and the second stays at 4 rather
		// than going back.
		waitFor(() -> states("bob", "chat").equals(Arrays.asList(1, 4, 3)));
		// bob answers: he has read all that was delivered
		MessagePacket answer = new MessagePacket(bob.getUser(), "alice.app.etp@im.test", ContentType.text, text("yes"), true);
		answer.setId("answer");
		bob.sendPacket(answer);
		// Bob's reply is stored with state 0, and alice's delivered third message becomes 4, while
		// the first still keeps 1.
		waitFor(() -> states("bob", "chat").equals(Arrays.asList(1, 4, 4, 0)));
	}

	@Test
	public void groupMessagesComeFromTheSenderAndTheUsersOwnCopiesAreKeptAsSent() throws Exception {
		im = new IMTestSession();
		JUMPTCPConnection bob = im.loginWithPeer("alice", "bob");
		BlockingQueue<MUCMessagePacket> toBob = im.listen(bob, MUCMessagePacket.class);
		BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
		chat.createChatGroupAndInvite("team", Arrays.asList("bob"), IMTestSession.callBack(results));
		// The call-back yields the group's id, and its address is derived from it on the
		// conference domain.
		String team = (String) results.poll(5, TimeUnit.SECONDS);
		String teamAddress = team + ".app.etp@conference.im.test";
		// a sync with the server keeps the one group, and asks it for its members
		chat.loadChatGroups();
		assertEquals(teamAddress, im.server.take(MUCInfoPacket.class, 5000).getTo());
		assertEquals(1, chat.getChatGroups().size());

		chat.sendTextMessage(team, "hello team", "groupchat");
		// Bob sees the message as sent from the group address with alice's id as the resource.
		assertEquals(teamAddress + "/alice.app.etp", toBob.poll(5, TimeUnit.SECONDS).getFrom());
		bob.sendPacket(new MUCMessagePacket(teamAddress, ContentType.text, text("hi alice")));
		waitFor(() -> chat.getMessage(team, "groupchat").size() == 2);
		YYMessage fromBob = chat.getMessage(team, "groupchat").get(1);
		assertEquals("bob", fromBob.getOppoId());
		// Direction 0 marks a received message, while the copies checked below carry direction 1
		// like alice's own sends.
		assertEquals(Integer.valueOf(0), fromBob.getDirection());

		// what alice sent from her other devices: to the group, and to bob (a carbon copy)
		MUCMessagePacket elsewhere = new MUCMessagePacket("g-copy", teamAddress + "/alice.app.etp", "alice.app.etp@im.test",
				ContentType.text, text("from my desk"), false, Long.valueOf(System.currentTimeMillis()));
		im.server.push("alice.app.etp@im.test", elsewhere);
		MessageCarbonPacket carbon = new MessageCarbonPacket();
		carbon.setId("c-copy");
		carbon.setType(AbstractMessagePacket.Type.chat);
		carbon.setFrom("alice.app.etp@im.test/desk");
		carbon.setReceiver("bob.app.etp@im.test");
		carbon.setContentType(ContentType.text);
		carbon.setContent(text("see you"));
		im.server.push("alice.app.etp@im.test", carbon);
		// and her android copy, which this device has already
		MessagePacket androidCopy = new MessagePacket("alice.app.etp@im.test/android-v2.2", "bob.app.etp@im.test",
				ContentType.text, text("mine"), false);
		androidCopy.setId("a-copy");
		im.server.push("alice.app.etp@im.test", androidCopy);

		// Waiting for the last copy pushed only works if the earlier pushes are handled first, so
		// the group copy can be read at once.
		waitFor(() -> YYIMChatDBUtil.queryMessageByPid("c-copy") != null);
		YYMessage groupCopy = YYIMChatDBUtil.queryMessageByPid("g-copy");
		assertEquals(Arrays.asList(1, 2), Arrays.asList(groupCopy.getDirection(), groupCopy.getStatus()));
		assertEquals(3, chat.getMessage(team, "groupchat").size());
		YYMessage chatCopy = YYIMChatDBUtil.queryMessageByPid("c-copy");
		assertEquals(Arrays.asList(1, 2), Arrays.asList(chatCopy.getDirection(), chatCopy.getStatus()));
		assertEquals("bob", chatCopy.getToId());
		// The copy from the "android-v2.2" resource is not stored at all.
		assertNull(YYIMChatDBUtil.queryMessageByPid("a-copy"));
	}

	@Test
	public void eachPullAsksFromTheVersionSavedAndAcknowledgesFromIt() throws Exception {
		im = new IMTestSession();
		im.login("alice");
		for (int round = 0; round < 2; round++) {
			MessagePacket[] waiting = new MessagePacket[3];
			for (int i = 0; i < 3; i++) {
				waiting[i] = new MessagePacket("bob.app.etp@im.test/web", "alice.app.etp@im.test", ContentType.text,
						text("offline " + round + i), false);
				waiting[i].setId("o" + round + i);
			}
			im.server.offline("alice.app.etp", waiting);
			// The login's own pull gives one ack, so after round 0 there are 2 and after round 1
			// there are 3.
			int acks = round + 2;
			waitFor(() -> im.http.acks.size() == acks);
		}
		// Each ack holds the version the pull asked from and the version it acknowledged: -1 at
		// login, then 3 after three messages and 6 after six.
		assertEquals(Arrays.asList("-1 -1", "-1 3", "3 6"), im.http.acks);
		assertEquals(6, chat.getMessage("bob", "chat").size());
		assertEquals(6, chat.getUnreadMsgsCount());
	}

	@Test
	public void aLoginWithoutTokenOrServerReportsWhich() throws Exception {
		im = new IMTestSession();
		// With a null token, login falls back to the provider's getToken(callBack), which reports
		// 4003.
		assertEquals("4003 no token", im.login("alice", null));
		// The socket is closed when the try block ends, so nothing listens on the port the login
		// is then pointed at.
		try (ServerSocket closed = new ServerSocket(0)) {
			YYIMPreferenceConfig.getInstance().setString("IM_SERVER_PORT", String.valueOf(closed.getLocalPort()));
		}
		assertTrue(String.valueOf(im.login("alice", "alice-token")).startsWith("4004 "));
	}

	@Test
	public void answeredPingsLengthenTheIntervalAndTheFourthFailureInARowConnectsAnew() throws Exception {
		// Only these two actions are recorded in broadcasts.
		im = new IMTestSession(CommonConstants.JUMP_DISCONNECT, CommonConstants.JUMP_AUTHED);
		JUMPManager jump = JUMPManager.getInstance();
		// a ping each second, and one unanswered for a second fails (the code sets 30 s at connecting)
		jump.pingInterval = 1;
		im.login("alice");
		// Set after login, so each ping later waits only one second for its answer.
		JUMPConfiguration.setDefaultPacketReplyTimeout(1000);
		// the sixth answer in a row: a step up, and the old interval is the new floor
		waitFor(() -> jump.pingInterval == 6);
		assertEquals(1, jump.minPingInterval);

		im.server.silent(true);
		for (int failed = 1; failed <= 3; failed++) {
			int count = failed;
			// The static failure count rises by one for each unanswered ping, and newProcess
			// resets it to 0.
			waitFor(() -> JUMPManager.DEFAULT_PING_FAILED_COUNT == count);
		}
		// the fourth: a step down, the old interval is the new ceiling, and the IM connects anew
		waitFor(() -> im.broadcasts.size() == 3);
		assertEquals(Arrays.asList(CommonConstants.JUMP_AUTHED, CommonConstants.JUMP_DISCONNECT, CommonConstants.JUMP_AUTHED),
				im.broadcasts);
		assertEquals(Arrays.asList(1, 6), Arrays.asList(jump.pingInterval, jump.maxPingInterval));
	}

	@Test
	public void callsReportWhatStoppedThem() throws Exception {
		im = new IMTestSession();
		BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
		chat.searchUserByKey("bo", IMTestSession.callBack(results));
		// Before any login, calls report 4001.
		assertEquals("4001 未连接", results.poll(5, TimeUnit.SECONDS));

		im.login("alice");
		chat.loadUser("nobody", IMTestSession.callBack(results));
		// An unknown user comes back as code 0 with an empty message.
		assertEquals("0 ", results.poll(5, TimeUnit.SECONDS));
		chat.renameChatGroup("not-mine", "mine now", IMTestSession.callBack(results));
		// The server's own code and text are put into the message, after a code of 0.
		assertEquals("0 403 forbidden", results.poll(5, TimeUnit.SECONDS));
		// the public disk is changed only by its managers, as the server tells at its listing
		chat.createCloudFile("shared", "cloud_disk_pub_owner", "root", IMTestSession.callBack(results));
		// The listing marks the public disk as changed only by its managers, so creating a file
		// there reports 8006.
		assertEquals("8006 您没有权限操作", results.poll(5, TimeUnit.SECONDS));
	}
}
