/*
 * Drives the chat rows and the recent chats list in Robolectric against an IM session. Each test
 * logs alice in through IMTestSession, often with bob as a live peer connection, and makes
 * messages flow both ways through YYIMChatManager. It then waits with waitFor until the IM's store
 * holds them, and builds a fresh ChatAdapter over the stored list to inflate rows and check their
 * views. Sent messages go out through the manager. Received ones are MessagePackets written on the
 * peer's connection, often reusing the content of a packet captured on its way to bob, so both
 * sides point at the same uploaded file.
 */
package com.galnovex.uap.im;

import static com.galnovex.sns.im.IMTestSession.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.sns.im.IMTestSession;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.uap.db.R;
import com.galnovex.uap.im.activity.RecentChatActivty;
import com.galnovex.uap.im.adapter.chat.ChatAdapter;
import com.galnovex.uap.im.adapter.chat.MessageEnum;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket.ContentType;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jump.tcp.JUMPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The chat screens over the IM as the app joins it, against the IM server stand-in: the chat
 * list's rows (ChatAdapter) for the messages the IM stores, and the recent chats screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

	/**
	 * The IM session of the running test; each test opens it as its first step and close() shuts
	 * it afterwards.
	 */
	private IMTestSession im;

	/**
	 * One process-wide manager instance; tests send through it and read the stored chats back from
	 * it.
	 */
	private final YYIMChatManager chat = YYIMChatManager.getInstance();

	/**
	 * Built lazily by chatList the first time a test needs a chat list and then reused, so
	 * adapters share one activity and rows get its list view as their parent.
	 */
	private RecentChatActivty screen;

	@After
	public void close() throws Exception {
		// Shuts the session down after every test so the next test starts its own.
		im.close();
	}

	/** A file of the app's with the content. */
	private File file(String name, String content) throws Exception {
		// Kept in the app's files directory, so the IM and the adapter can read the file by path
		// later.
		File file = new File(im.app.getFilesDir(), name);
		// For "quarterly figures" this writes 17 UTF-8 bytes, which the file rows later show as
		// 17B.
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** The media player takes the file for a clip of 3 s. */
	private static void playable(String path) {
		// MediaInfo takes the duration in ms and a preparation delay, here 3000 and 0; the audio
		// row's 3-second length comes from this 3000.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/** Alice sends bob a clip of 3 s. */
	private void sendVoice() throws Exception {
		File voice = file("voice.amr", "a voice");
		// Registered before sending, so the shadow player knows the path by the time the IM or a
		// row asks for it.
		playable(voice.getPath());
		chat.sendAudioMessage("bob", voice.getPath(), "chat");
	}

	/** The peer sends alice a message of the kind with the content. */
	private static void send(JUMPTCPConnection peer, String id, ContentType type, YYMessageContent content) throws Exception {
		// The packet goes from the peer's own user to alice's full address, with the content
		// serialized by parseContent.
		MessagePacket message = new MessagePacket(peer.getUser(), "alice.app.etp@im.test", type,
				YYMessageContent.parseContent(content), true);
		// The fixed id is the key that later lookups pass to queryMessageByPid, such as "back" or
		// "clip".
		message.setId(id);
		peer.sendPacket(message);
	}

	/** Alice's chat with bob as the IM keeps it, once it holds count messages. */
	private List<YYMessage> chatWithBob(int count) throws Exception {
		// Polls until the stored chat holds exactly count messages, then reads it again so the
		// caller gets the settled list.
		waitFor(() -> chat.getMessage("bob", "chat").size() == count);
		return chat.getMessage("bob", "chat");
	}

	/** The chat list over the messages, on the recent chats screen. */
	private ChatAdapter chatList(List<YYMessage> messages) {
		if (screen == null) {
			// The recent chats activity is built and set up only once per test and then serves as
			// every adapter's context.
			screen = Robolectric.buildActivity(RecentChatActivty.class).setup().get();
		}
		// A new adapter on each call, so its rows reflect the list passed in rather than an
		// earlier binding.
		ChatAdapter adapter = new ChatAdapter(screen);
		adapter.updateData(messages);
		return adapter;
	}

	private View row(ChatAdapter adapter, int position) {
		// Passing null as the view to convert makes the adapter inflate a new row each time, bound
		// to the message at that position.
		return adapter.getView(position, null, screen.getListView());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int visibility(View row, int id) {
		return row.findViewById(id).getVisibility();
	}

	/** The first message of the kind and direction. */
	private static int find(List<YYMessage> messages, int type, int direction) {
		// Scans in stored order and returns the first match. In these tests type 2 is text, 4 a
		// file and 64 audio; direction 1 marks alice's own messages and 0 those from bob.
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getType() == type && messages.get(i).getDirection() == direction) {
				return i;
			}
		}
		// Fails with the missing type and direction, so no index of -1 reaches the adapter.
		throw new AssertionError("no message " + type + "/" + direction);
	}

	@Test
	public void theChatListShowsTextAudioAndFileMessagesInTheirRows() throws Exception {
		im = new IMTestSession();
		JUMPTCPConnection bob = im.loginWithPeer("alice", "bob");
		BlockingQueue<MessagePacket> toBob = im.listen(bob, MessagePacket.class);
		sendVoice();
		chat.sendFileMessage("bob", file("report.txt", "quarterly figures").getPath(), "chat");
		// Bob's side sees alice's two packets in send order; the first, the clip, is dropped, and
		// the second, the file, is kept so its content can come back from bob.
		toBob.poll(5, TimeUnit.SECONDS);
		MessagePacket report = toBob.poll(5, TimeUnit.SECONDS);
		// A plain text from bob under the id "hi".
		send(bob, "hi", ContentType.text, new YYMessageContent("hello alice", 2));
		// Bob returns alice's own file content as a file message, so the received row shows the
		// same file name and size.
		send(bob, "back", ContentType.file, YYMessageContent.parseMessage(report.getContent(), report.getContentType()));

		// Four messages: alice's clip and file, then bob's text and file.
		List<YYMessage> messages = chatWithBob(4);
		ChatAdapter adapter = chatList(messages);

		View audio = row(adapter, find(messages, 64, 1));
		// The 3000 ms registered by playable shows as 3 followed by a double quote.
		assertEquals("3\"", text(audio, R.id.chat_item_audio_time));
		// Alice's own rows show no picture, while bob's text row below does.
		assertEquals(View.GONE, visibility(audio, R.id.chat_item_photo));
		View sentFile = row(adapter, find(messages, 4, 1));
		assertEquals("report.txt", text(sentFile, R.id.chat_item_file_name));
		// The file's 17 bytes are shown with a B suffix, and the state label is the one for a
		// finished upload.
		assertEquals("17B", text(sentFile, R.id.chat_item_file_size));
		assertEquals("已上传", text(sentFile, R.id.chat_item_file_state));
		View hello = row(adapter, find(messages, 2, 0));
		assertEquals("hello alice", text(hello, R.id.chat_item_text));
		assertEquals(View.VISIBLE, visibility(hello, R.id.chat_item_photo));
		View receivedFile = row(adapter, find(messages, 4, 0));
		assertEquals("report.txt", text(receivedFile, R.id.chat_item_file_name));
		// Bob's file has not been fetched, so the row shows the not-downloaded label.
		assertEquals("未下载", text(receivedFile, R.id.chat_item_file_state));
	}

	/** The names the recent chats screen lists, in order. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each item is the display name the screen gives that chat.
			names.add((String) list.getItemAtPosition(i));
		}
		return names;
	}

	@Test
	public void theRecentChatsScreenListsTheChatsOfTheIMStoreNewestFirst() throws Exception {
		im = new IMTestSession();
		// carol exists on the server with no card, while bob has a card with the name Bob.
		im.server.addUser("carol.app.etp", "carol-token");
		im.server.card("bob.app.etp", "Bob", "555", null);
		im.login("alice");
		BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
		// Loading bob's user through the callback fetches his card, so the screen can show "Bob"
		// rather than his id.
		chat.loadUser("bob", IMTestSession.callBack(results));
		assertEquals("Bob", ((YYUser) results.poll(5, TimeUnit.SECONDS)).getName());
		send(im.peer("bob"), "b1", ContentType.text, new YYMessageContent("from bob", 2));
		// Waits until the single chat is stored before the screen is built, so the screen has that
		// row at creation.
		waitFor(() -> chat.getRecentChat().size() == 1);

		// A separate activity from the one chatList builds, since this test needs only its list
		// view.
		ListView list = Robolectric.buildActivity(RecentChatActivty.class).setup().get().getListView();
		assertEquals(Arrays.asList("Bob"), names(list));

		// a chat that begins while the screen shows comes first
		send(im.peer("carol"), "c1", ContentType.text, new YYMessageContent("from carol", 2));
		// The shown screen picks up carol's chat without being rebuilt; carol has no card, so her
		// row shows her id.
		waitFor(() -> list.getCount() == 2);
		assertEquals(Arrays.asList("carol", "Bob"), names(list));
	}

	@Test
	public void aFileRowDownloadsOnAskingOpensWhenDownloadedAndAFailedUploadOffersTheResend() throws Exception {
		im = new IMTestSession();
		JUMPTCPConnection bob = im.loginWithPeer("alice", "bob");
		BlockingQueue<MessagePacket> toBob = im.listen(bob, MessagePacket.class);
		chat.sendFileMessage("bob", file("report.txt", "quarterly figures").getPath(), "chat");
		MessagePacket report = toBob.poll(5, TimeUnit.SECONDS);
		// Bob sends alice's uploaded file content back under the id "back".
		send(bob, "back", ContentType.file, YYMessageContent.parseMessage(report.getContent(), report.getContentType()));
		List<YYMessage> messages = chatWithBob(2);
		// Index of bob's file in the stored chat; it stays valid after the list is reloaded,
		// because no message is added in between.
		int received = find(messages, 4, 0);

		// not downloaded: a tap asks, and yes downloads it from the file server
		row(chatList(messages), received).findViewById(R.id.chat_item_file).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("下载文件（17B）？", text(ask.getWindow().getDecorView(), R.id.dialog_message));
		// The positive button closes the dialog and starts the download; res_status becomes 1 once
		// the stored message records it as finished.
		ask.findViewById(R.id.dialog_positive).performClick();
		assertFalse(ask.isShowing());
		waitFor(() -> YYIMChatDBUtil.queryMessageByPid("back").getRes_status() == 1);

		// downloaded: a tap opens it
		View downloaded = row(chatList(chatWithBob(2)), received);
		assertEquals("已下载", text(downloaded, R.id.chat_item_file_state));
		downloaded.findViewById(R.id.chat_item_file).performClick();
		// The tap starts a view activity through the application; its data path is the local copy,
		// read back here to match the uploaded text.
		Intent open = shadowOf(im.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("quarterly figures", new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()),
				StandardCharsets.UTF_8));

		// the file server refuses the upload: the row offers the resend, which hands on the message
		im.token = "stolen";
		chat.sendFileMessage("bob", file("draft.txt", "draft").getPath(), "chat");
		waitFor(() -> chat.getMessage("bob", "chat").size() == 3 && chat.getMessage("bob", "chat").get(2).getStatus() == 1);
		messages = chat.getMessage("bob", "chat");
		ChatAdapter adapter = chatList(messages);
		List<Integer> resent = new ArrayList<Integer>();
		// The listener records the message id the row hands on for a resend.
		adapter.setChatAdapterOpertionListener(id -> resent.add(id));
		View failed = row(adapter, 2);
		assertEquals("未上传", text(failed, R.id.chat_item_file_state));
		// A failed upload shows no delivery state.
		assertEquals(View.GONE, visibility(failed, R.id.chat_item_delivered));
		failed.findViewById(R.id.chat_item_resend).performClick();
		// The resend hands on the stored _id of the failed message, and the row then hides its
		// resend button.
		assertEquals(Arrays.asList(messages.get(2).get_id()), resent);
		assertEquals(View.GONE, visibility(failed, R.id.chat_item_resend));
	}

	@Test
	public void anAudioRowPlaysItsClipOnceMarksItHeardAndTellsOfAMissingFile() throws Exception {
		im = new IMTestSession();
		JUMPTCPConnection bob = im.loginWithPeer("alice", "bob");
		BlockingQueue<MessagePacket> toBob = im.listen(bob, MessagePacket.class);
		sendVoice();
		MessagePacket clip = toBob.poll(5, TimeUnit.SECONDS);
		// Bob sends back the content of alice's clip under the id "clip", so the received message
		// refers to the uploaded audio.
		send(bob, "clip", ContentType.audio, YYMessageContent.parseMessage(clip.getContent(), clip.getContentType()));
		// The received clip is fetched automatically; the wait holds until it is stored with
		// res_status 1, so its local file exists.
		waitFor(() -> YYIMChatDBUtil.queryMessageByPid("clip") != null && YYIMChatDBUtil.queryMessageByPid("clip").getRes_status() == 1);
		List<YYMessage> messages = chatWithBob(2);
		int received = find(messages, 64, 0);
		String path = messages.get(received).getRes_local();
		// The downloaded path must be registered with the shadow player before a row can play it.
		playable(path);

		View row = row(chatList(messages), received);
		// A received clip that has not been heard shows the unread dot.
		assertEquals(View.VISIBLE, visibility(row, R.id.chat_item_unread));
		row.findViewById(R.id.chat_item_audio).performClick();
		assertEquals(View.GONE, visibility(row, R.id.chat_item_unread));
		// The first play hides the dot and stores specific_status 10 for the message.
		assertEquals(Integer.valueOf(10), YYIMChatDBUtil.queryMessageByPid("clip").getSpecific_status());
		ImageView play = (ImageView) row.findViewById(R.id.chat_item_autio_play);
		// While the clip plays, the icon is the playing drawable; a second tap brings back the
		// idle icon of a received clip.
		assertEquals(R.drawable.chat_voice_playing, shadowOf(play.getDrawable()).getCreatedFromResId());
		// a second tap stops it
		row.findViewById(R.id.chat_item_audio).performClick();
		assertEquals(R.drawable.chat_voice_left, shadowOf(play.getDrawable()).getCreatedFromResId());

		// heard, and its file gone: the row stays without the dot and tells of the file
		View again = row(chatList(chatWithBob(2)), received);
		assertEquals(View.GONE, visibility(again, R.id.chat_item_unread));
		// With the local file deleted, the next tap shows the missing-file toast instead of
		// playing.
		assertTrue(new File(path).delete());
		again.findViewById(R.id.chat_item_audio).performClick();
		assertEquals("音频文件不存在!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachKindAndDirectionHasItsRowAndARunOfOneSenderShowsItsDateAndPictureOnce() throws Exception {
		im = new IMTestSession();
		JUMPTCPConnection bob = im.loginWithPeer("alice", "bob");
		// Six messages from bob: two texts, a prompt (1001), a voip note (1002), a location (128)
		// and a share (256), the last two with content set through setters.
		send(bob, "t1", ContentType.text, new YYMessageContent("first", 2));
		send(bob, "t2", ContentType.text, new YYMessageContent("second", 2));
		send(bob, "p", ContentType.prompt, new YYMessageContent("bob is away", 1001));
		send(bob, "v", ContentType.voip, new YYMessageContent("call 0:42", 1002));
		YYMessageContent place = new YYMessageContent(128);
		place.setAddress("Main St");
		send(bob, "l", ContentType.location, place);
		YYMessageContent share = new YYMessageContent(256);
		share.setShareTitle("Quarterly report");
		send(bob, "s", ContentType.share, share);
		// Waits for all six, so alice's reply is stored seventh, at index 6.
		chatWithBob(6);
		chat.sendTextMessage("bob", "ok", "chat");
		List<YYMessage> messages = chatWithBob(7);
		ChatAdapter adapter = chatList(messages);

		// Each entry gives the content type, the direction and the view type ordinal the adapter
		// must return; text is the only kind checked in both directions.
		int[][] kinds = { { 2, 0, MessageEnum.TEXT_LEFT_MESSAGE_ENUM.ordinal() },
				{ 1001, 0, MessageEnum.PROMPT_MESSAGE_ENUM.ordinal() },
				{ 1002, 0, MessageEnum.VOIP_LEFT_MESSAGE_ENUM.ordinal() },
				{ 128, 0, MessageEnum.LOCALTION_LEFT_MESSAGE_ENUM.ordinal() },
				{ 256, 0, MessageEnum.SHARE_LEFT_MESSAGE_ENUM.ordinal() },
				{ 2, 1, MessageEnum.TEXT_RIGHT_MESSAGE_ENUM.ordinal() } };
		for (int[] kind : kinds) {
			assertEquals(kind[2], adapter.getItemViewType(find(messages, kind[0], kind[1])));
		}
		assertEquals("call 0:42", text(row(adapter, find(messages, 1002, 0)), R.id.chat_item_text));
		// Location rows put a fixed tag before the address.
		assertEquals("[位置] Main St", text(row(adapter, find(messages, 128, 0)), R.id.chat_item_text));
		assertEquals("Quarterly report", text(row(adapter, find(messages, 256, 0)), R.id.chat_item_text));
		View prompt = row(adapter, find(messages, 1001, 0));
		// A prompt row is itself the TextView, with no child ids.
		assertEquals("bob is away", ((TextView) prompt).getText().toString());
		View mine = row(adapter, find(messages, 2, 1));
		assertEquals("ok", text(mine, R.id.chat_item_text));
		assertEquals(View.GONE, visibility(mine, R.id.chat_item_photo));
		// Waits until alice's reply reaches status 2 or higher; the list is read again for the
		// row, because the earlier list holds the old status.
		waitFor(() -> chat.getMessage("bob", "chat").get(6).getStatus() >= 2);
		assertEquals("未读", text(row(chatList(chatWithBob(7)), 6), R.id.chat_item_delivered));

		// bob's second text follows his first within the minute: no date, the picture's room kept
		adapter = chatList(messages);
		View first = row(adapter, 0);
		View second = row(adapter, 1);
		assertEquals("second", text(second, R.id.chat_item_text));
		assertEquals(View.VISIBLE, visibility(first, R.id.chat_item_date));
		assertEquals(View.VISIBLE, visibility(first, R.id.chat_item_photo));
		assertEquals(View.GONE, visibility(second, R.id.chat_item_date));
		// INVISIBLE rather than GONE keeps the picture's room, so the second bubble lines up under
		// the first.
		assertEquals(View.INVISIBLE, visibility(second, R.id.chat_item_photo));
		// after the prompt the next message starts a run of its own
		assertEquals(View.VISIBLE, visibility(row(adapter, 3), R.id.chat_item_photo));
	}
}
