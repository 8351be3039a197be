/*
 * Receives chat packets from the live connection and offline history from HTTP servers, turns each
 * into a YYMessage row and notifies the UI. monitor registers one listener for single, group,
 * public-account and carbon messages and another for offline-message notices. A notice triggers
 * loadOffLineMessage, which pages through the server's list and ends by acknowledging the new
 * version. Live packets, personal offline packets and large-group history all go through
 * processMessage. It sends a receipt, drops duplicates and own Android echoes, classifies and
 * stores the message, starts resource downloads and marks earlier outgoing messages read.
 */
package com.galnovex.sns.im.core.manager.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMNotifier;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.db.MessageDBTable;
import com.galnovex.sns.im.entity.YYHistroyItem;
import com.galnovex.sns.im.entity.YYHistroyList;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.http.AsyncHttpClient;
import com.galnovex.sns.im.http.RequestParams;
import com.galnovex.sns.im.http.handler.TextHttpResponseHandler;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageCarbonPacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageNotifyPacket;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.galnovex.uap.sns.protocol.packet.message.PubAccountMessagePacket;
import com.galnovex.uap.sns.protocol.parser.ParserFactory;
import com.galnovex.uap.sns.protocol.parser.rest.entity.PacketList;

import java.util.ArrayList;

import org.apache.http.Header;
import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;
import org.jump.filter.OrJumpFilter;
import org.jump.util.StringUtils;

public class MessageHandler  extends PacketHandler {

	private static final String TAG = MessageHandler.class
			.getSimpleName();
	/**
	 * Created once in the static block below; the constructor is private, so getInstance always
	 * returns this object.
	 */
	private static final MessageHandler instance;

	static {
		instance = new MessageHandler();
	}

	private MessageHandler() {

	}

	/**
	 * 获取单例的聊天处理管理器
	 *
	 * @return 聊天管理器实例
	 */
	public static MessageHandler getInstance() {
		
		return instance;
	}

	/**
	 * 消息监听对象
	 */
	private final ChatListener chatListener = new ChatListener();

	@Override
	public void cancelMonitor() {
		// Detaches both listeners registered by monitor; after this, offline notices no longer
		// trigger history loads.
		JUMPManager.getInstance().getConnection().removePacketListener(chatListener);
		getConnect().removePacketListener(offLineMessageListener);
	}

	@Override
	public void monitor() {
		/**
		 * 消息监听
		 */
		addMessageListener();
		// Only MessageNotifyPacket replies reach the offline listener, which then pulls offline
		// history over HTTP.
		getConnect().addPacketListener(offLineMessageListener,
				new JumpReplyFilter(MessageNotifyPacket.class));
	}

	/**
	 * 离线消息通知监听
	 */
	private final PacketListener offLineMessageListener = new PacketListener() {
		@Override
		public void processPacket(final JumpPacket packet) throws JUMPException.NotConnectedException {
			if (packet instanceof MessageNotifyPacket) {
				getOffLineMessage();
			}
		}
	};

	/**
	 * 获取离线消息
	 */
	private void getOffLineMessage() {
		// The HTTP fetch is started from a new thread so the packet-listener callback returns at
		// once; paging always begins at index 0.
		new Thread(){
			@Override
			public void run() {
				loadOffLineMessage(0);
			}
		}.start();
	}

	/**
	 * 从数据库获取大群最大版本信息
	 */
	private static int getMaxGroupVersion(String groupId){
		// Reads the highest BIG_GROUP_VERSION stored for this group under the current account;
		// anonymous sessions look up rows under a fixed anonymous self id instead.
		String selfUserId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		// 自己账户（匿名登录时为匿名ID）
		if (YYIMSessionManager.getInstance().isAnonymous()) {
			selfUserId = "anonymousUserId/ANONYMOUS";
		}
		String[] whereArgs = new String[] { selfUserId,JUMPHelper.getFullId(groupId) };
		// The selection closes the WHERE parenthesis and adds a GROUP BY on group_chat_id, so the
		// aggregate yields one row per group, and at most one here because group_chat_id is fixed.
		Cursor cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI,
				new String[] { "max(BIG_GROUP_VERSION)" }, "self_id=? and group_chat_id=? ) group by (group_chat_id",
				whereArgs, null);
		int maxVersion = 0;
		ArrayList<YYMessage> messageList = new ArrayList<YYMessage>();
		// With no stored messages for the group the cursor is empty, the version stays 0 and 0 is
		// what gets sent.
		if (cursor.moveToNext()) {
			maxVersion = cursor.getInt(0);
		}
		cursor.close();
		return  maxVersion;
	}

	/**
	 * 大群离线消息
	 */
	@SuppressWarnings("deprecation")
	public static void getBigChatGroupOffLineMessage(final String mucId,final int start) {
		// Fetches one page of up to 100 history items for a large group; the version parameter is
		// reread from the database on every page, so pages already stored can raise it for the
		// next request.
		String groupMessageVersionServer = YYIMChatManager.getInstance().getYmSettings().getGroupMessageVersionServer();
		RequestParams params = new RequestParams();
		String token = YYIMPreferenceConfig.getInstance().getString(
				"TOKEN", "");
		params.add("token", token);
		params.add("mucId", JUMPHelper.getFullId(mucId));
		params.add("version", String.valueOf(getMaxGroupVersion(mucId)));
		params.add("resource", "android-v2.2");
		params.add("start", String.valueOf(start));
		params.add("size", String.valueOf(100));
		params.add("beforeJoin", String.valueOf(false));
		AsyncHttpClient httpClient = new AsyncHttpClient(true, YYIMChatManager
				.getInstance().getYmSettings().getServletPort(), YYIMChatManager
				.getInstance().getYmSettings().getSSLShortServletPort());
		// The response handler is bound to the main looper, so item processing and the database
		// writes below run on the main thread.
		httpClient.get(groupMessageVersionServer, params,
				new TextHttpResponseHandler(Looper.getMainLooper()) {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						YYIMLogger.d(TAG, responseString);
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							final YYHistroyList histroyList = JSON.parseObject(responseString,YYHistroyList.class);
							YYIMLogger.d(TAG, "count:" + histroyList.getTotal() + "size:"
									+ histroyList.getSize() + "start:"
									+ histroyList.getStart());
								// Another page exists while total exceeds start+size; e.g. total
								// 250 gives pages at start 0, 100 and 200, and the third check,
								// 250 > 300, fails and ends the chain.
								if (histroyList.getTotal() > histroyList.getSize()
										+ histroyList.getStart()) {
									if (histroyList.getItems() != null) {
										for (YYHistroyItem histroyItem : histroyList.getItems()) {
											// Each history item is rebuilt as a MUCMessagePacket
											// addressed to the current user, carrying its dateline
											// and server version, then stored with isNotify false;
											// the three notifications below fire once per page
											// instead of per message.
											MUCMessagePacket packet = new MUCMessagePacket(histroyItem.getPacketId(),
													JUMPHelper.processUserId(histroyItem.getSender()), YYIMSessionManager.getInstance().getUserId(),
													AbstractMessagePacket.ContentType
															.valueOf(histroyItem.getContentType()), histroyItem.getContent(), true, Long.valueOf(histroyItem.getDateline()));
											packet.setPacketVersion(histroyItem.getVersion());
											getInstance().processMessage(packet, false);
										}
										YYIMDBNotifier.getInstance().notifyMessageUpdate();
										YYIMDBNotifier.getInstance().notifyRecentChatChange();
										YYIMNotifier.getInstance().notifyOnNewMsg();
									}
									// The next page is requested from a new thread at offset
									// start+size, after this page's items are stored.
									new Thread(){

										@Override
										public void run() {
											getBigChatGroupOffLineMessage(mucId,histroyList.getSize()
													+ histroyList.getStart() );
										}
										
									}.start();
								}else {
									// Last page: items are stored the same way and no further
									// request is made.
									if (histroyList.getItems() != null) {
										for (YYHistroyItem histroyItem : histroyList.getItems()) {
											MUCMessagePacket packet = new MUCMessagePacket(histroyItem.getPacketId(),
													JUMPHelper.processUserId(histroyItem.getSender()), YYIMSessionManager.getInstance().getUserId(),
													AbstractMessagePacket.ContentType
															.valueOf(histroyItem.getContentType()), histroyItem.getContent(), true, Long.valueOf(histroyItem.getDateline()));
											packet.setPacketVersion(histroyItem.getVersion());
											getInstance().processMessage(packet, false);
										}
										YYIMDBNotifier.getInstance().notifyMessageUpdate();
										YYIMDBNotifier.getInstance().notifyRecentChatChange();
										YYIMNotifier.getInstance().notifyOnNewMsg();
									}
								}
						} catch (Exception e) {
							// Any parse or conversion error, such as an unknown content type name
							// in valueOf, abandons the rest of this page and the whole chain.
							YYIMLogger.d(TAG, e);
						}
					}
				});
	}

	/**
	 * 加载离线消息
	 *
	 * @param start
	 *            起始下标
	 */
	@SuppressWarnings("deprecation")
	public void loadOffLineMessage(final int start) {
		// Builds the personal offline-message URL from enterprise key, app key and user id, and
		// requests up to 100 packets from start, passing the stored message version.
		String etpKey = YYIMChatManager.getInstance().getYmSettings()
				.getEtpKey();
		String appKey = YYIMChatManager.getInstance().getYmSettings()
				.getAppKey();
		String userId = YYIMSessionManager.getInstance().getUserId();
		String url = YYIMChatManager.getInstance().getYmSettings()
				.getMessageVersionServer()
				+ "/" + etpKey + "/" + appKey + "/" + userId;
		RequestParams params = new RequestParams();
		final String token = YYIMPreferenceConfig.getInstance().getString(
				"TOKEN", "");
		params.add("token", token);
		params.add(
				"version",
				String.valueOf(YYIMChatManager.getInstance().getYmSettings()
						.getMessageVersion()));
		params.add("resource", "android-v2.2");
		params.add("start", String.valueOf(start));
		params.add("size", String.valueOf(100));
		AsyncHttpClient httpClient = new AsyncHttpClient(true, YYIMChatManager
				.getInstance().getYmSettings().getServletPort(), YYIMChatManager
				.getInstance().getYmSettings().getSSLShortServletPort());
		httpClient.get(url, params,
				new TextHttpResponseHandler(Looper.getMainLooper()) {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						YYIMLogger.d(TAG, throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							final String responseString) {

						// Decoding and storing run on a new thread instead of the main-looper
						// callback; the next page request is also made from that thread.
						new Thread() {

							@Override
							public void run() {
								try {
									PacketList packetList = ParserFactory
											.getDefaultDecoder().decode(
													responseString);
									YYIMLogger.d(TAG, "count:"
											+ packetList.getCount() + "size:"
											+ packetList.getSize() + "start:"
											+ packetList.getStart());
									// Read before any update; since the stored version changes
									// only on the last page, this is normally the version this
									// request sent, and it becomes oldversion in the ack.
									long oldMsgVersion = YYIMChatManager.getInstance().getYmSettings().getMessageVersion();
									// Same paging rule as the group fetch: more pages remain while
									// count > start+size.
									if (packetList.getCount() > packetList.getSize()
											+ packetList.getStart()) {
										if (packetList.getPackets() != null) {
											for (JumpPacket packet : packetList.getPackets()) {
												// Packets are cast to message packets; any other
												// type fails the cast and ends loading through the
												// catch below.
												processMessage((AbstractMessagePacket) packet,false);
											}
											YYIMDBNotifier.getInstance().notifyMessageUpdate();
											YYIMDBNotifier.getInstance().notifyRecentChatChange();
											YYIMNotifier.getInstance().notifyOnNewMsg();
										}
										loadOffLineMessage(packetList.getSize()
												+ packetList.getStart());
									} else {
										// The new version is saved only when the last page is
										// reached, so if the chain stops midway the old version
										// stays stored and is sent again on the next load.
										YYIMChatManager.getInstance().getYmSettings().setMessageVersion(packetList.getVersion());
										if (packetList.getPackets() != null) {
											for (JumpPacket packet : packetList.getPackets()) {
												processMessage((AbstractMessagePacket) packet,false);
											}
											YYIMDBNotifier.getInstance().notifyMessageUpdate();
											YYIMDBNotifier.getInstance().notifyRecentChatChange();
											YYIMNotifier.getInstance().notifyOnNewMsg();
										}
										// Acknowledges the move from the version read above to the
										// newly saved one, reusing this request's token.
										sendOffLineMessageAck(oldMsgVersion,YYIMChatManager.getInstance().getYmSettings().getMessageVersion(),token);
									}
								} catch (Exception e) {
									YYIMLogger.d(TAG, e);
								}

							}

						}.start();
					}

				});
	}
	/**
	 * 发送离线消息回执
	 *
	 */
	@SuppressWarnings("deprecation")
	public void sendOffLineMessageAck(long oldMsgVersion,long msgVersion,String token) {
		// PUTs to the same offline URL with /ack appended, sending both versions; a failure is
		// only logged and nothing is retried.
		String etpKey = YYIMChatManager.getInstance().getYmSettings()
				.getEtpKey();
		String appKey = YYIMChatManager.getInstance().getYmSettings()
				.getAppKey();
		String userId = YYIMSessionManager.getInstance().getUserId();
		String url = YYIMChatManager.getInstance().getYmSettings()
				.getMessageVersionServer()
				+ "/" + etpKey + "/" + appKey + "/" + userId+"/ack";
		RequestParams params = new RequestParams();
		params.add("token", token);
		params.add("oldversion", String.valueOf(oldMsgVersion));
		params.add("version", String.valueOf(msgVersion));
		params.add("resource", "android-v2.2");
		AsyncHttpClient httpClient = new AsyncHttpClient(true, YYIMChatManager
				.getInstance().getYmSettings().getServletPort(), YYIMChatManager
				.getInstance().getYmSettings().getSSLShortServletPort());
		httpClient.put(url, params,
				new TextHttpResponseHandler(Looper.getMainLooper()) {
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						YYIMLogger.d(TAG, throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String responseString) {
					}

				});
	}

	/**
	 * 添加消息监听器
	 */
	private void addMessageListener() {
		// Removing first keeps repeated monitor calls from registering chatListener twice.
		getConnect().removePacketListener(chatListener);

		JumpReplyFilter messagePacketFilter = new JumpReplyFilter(
				MessagePacket.class);
		// Filters are chained pairwise, so the listener receives single, group, public-account and
		// carbon message replies.
		OrJumpFilter orMsgFilter = new OrJumpFilter(messagePacketFilter,
				new JumpReplyFilter(MUCMessagePacket.class));
		orMsgFilter = new OrJumpFilter(orMsgFilter, new JumpReplyFilter(
				PubAccountMessagePacket.class));
		orMsgFilter = new OrJumpFilter(orMsgFilter, new JumpReplyFilter(
				MessageCarbonPacket.class));

		getConnect().addPacketListener(chatListener, orMsgFilter);
	}

	/**
	 * 发送回执
	 */
	private void sendMessageReceiptsPacket(AbstractMessagePacket packet) {
		// 发送回执
		final AbstractMessagePacket packet2 = packet;
		// Sent from a new thread so the caller does not wait on the connection; nothing is sent
		// unless the incoming packet asked for receipts.
		new Thread() {
			@Override
			public void run() {
				if (packet2.isReceipts()) {
					// The receipt reuses the message id and goes back to the sender address; send
					// errors are only logged.
					MessageReceiptsPacket packet = new MessageReceiptsPacket(packet2.getId(), "", packet2.getFrom(),null);
					try {
						JUMPManager.getInstance().getConnection().sendPacket(packet);
					} catch (Exception e) {
						YYIMLogger.d(TAG, e);
					}
				}
			}
		}.start();
	}

	/**
	 * 判断消息是否已推送到该设备
	 *
	 */
	private boolean checkDuplicate(String pid,String fromId) {
		// A message without an id is never treated as a duplicate; otherwise the database decides
		// by id and sender.
		return !TextUtils.isEmpty(pid)&& YYIMChatDBUtil.isMessageReceived(pid, fromId);
	}

	/**
	 * 更新会话消息列表为已读
	 *
	 * @param oppoId
	 *            会话ID
	 * @param date
	 *            日期
	 */
	private int batchUpdateMessageToReaded(String oppoId, long date) {
		// Sets status 4 on every outgoing message (direction 1) in this conversation, for the
		// current account, whose status is at least 2 and whose date is not after date. E.g. an
		// incoming message at time 1000 upgrades sent messages dated 1000 or earlier. Returns what
		// the database update returns.
		String selfUserId = JUMPHelper.getFullId(YYIMSessionManager
				.getInstance().getUserId());
		ContentValues values = new ContentValues();
		values.put("status", 4);
		String where = "group_chat_id =? and status>=? and self_id = ? and date <= ? and direction =?";
		String[] whereArgs = new String[] { JUMPHelper.getFullId(oppoId),
				String.valueOf(2), selfUserId, String.valueOf(date),
				String.valueOf(1) };
		return YYIMChatDBUtil.updateMessage(MessageDBTable.CONTENT_URI,values, where, whereArgs);
	}
	/**
	 * 收到消息后增加消息到消息表
	 * @param message 消息包
	 * @param isNotify 是否通知
	 */
	private void processMessage(AbstractMessagePacket message,boolean isNotify){

		String content = message.getContent();
		// Empty content ends processing before anything else, so no receipt is sent for it.
		if (TextUtils.isEmpty(content)) {
			return;
		}

		// The receipt goes out before the duplicate and own-echo checks, so messages dropped by
		// those checks are still acknowledged.
		sendMessageReceiptsPacket(message);

		String resource = "";
		String fromId = message.getFrom();
		// Anonymous senders are normalised to bare name plus /ANONYMOUS; for the own account the
		// resource is kept and the id is reduced to its bare name.
		if (JUMPHelper.isAnonymousId(fromId)) {// 匿名ID
			fromId = StringUtils.parseBareName(fromId) + "/ANONYMOUS";
		} else if (JUMPHelper.isOwn(fromId)) {// 自己账户
			// 忽略android客户端的服务端备份消息
			resource = StringUtils.parseResource(fromId);
			// Own messages whose resource contains android are dropped entirely.
			if (resource.contains("android")) {
				return;
			}
			fromId = StringUtils.parseBareName(fromId);
		}

		if (!StringUtils.isEmpty(message.getId())) {
			if (checkDuplicate(message.getId(),fromId)) {
				// Duplicates are always dropped; only duplicates from other users are logged.
				if (!fromId.contains(YYIMSessionManager.getInstance().getUserId())) {
					YYIMLogger.d(TAG,"重复包过滤"+" pid :" + message.getId()+ "  fromId :" + fromId + " content:"+ content);
				}
				return;
			}
		}
		YYMessageContent chatContent = YYMessageContent.parseMessage(content,message.getContentType());
		// The entity starts as a received message (status 0, direction 0) addressed to the current
		// user; branches below turn it into a sent one where needed.
		YYMessage entity = new YYMessage();
		entity.setPid(message.getId());
		entity.setMessage(content);
		entity.setType(chatContent.getType());
		entity.setRes(resource);
		entity.setDate(message.getDateline());
		entity.setStatus(0);
		entity.setToId(YYIMSessionManager.getInstance().getUserId());
		entity.setDirection(0);//默认设为收到消息
		entity.setOppoId(JUMPHelper.getBareId(fromId));
		// at is set to 1 when any @-mention entry contains the current user id.
		if(chatContent.getAtUser() != null){
			for(String atUser : chatContent.getAtUser()){
				if(atUser.contains(YYIMSessionManager.getInstance().getUserId())){
					entity.setAt(1);
					break;
				}
			}
		}


		// System chats take precedence over packet type; each remaining branch picks chat_type
		// from the packet class, and the group and carbon branches can mark the message as sent by
		// this user.
		boolean isSentPacket = false;
		// 系统会话
		if (JUMPHelper.isSystemChat(fromId)) {
			entity.setFromId("IM");
			entity.setChat_type("systemchat");
		} else if (message instanceof MessagePacket) {// 单聊消息
			entity.setFromId(JUMPHelper.getBareId(fromId));
			entity.setChat_type("chat");
		} else if (message instanceof MUCMessagePacket) {// 群聊消息接收
			entity.setFromId(JUMPHelper.getBareId(fromId));
			entity.setChat_type("groupchat");
			// 判断是否是发送的消息包
			String sender = StringUtils.parseResource(message.getFrom());
			// The sender is the resource of the from address cut at its first dot; e.g. resource
			// u1.pc becomes u1, which is then compared with the account, full account and user id.
			int index = sender.indexOf(".");
			if (index > 0) {
				sender = sender.substring(0, index);
			}
			// A match means this user sent the message from another client: it becomes outgoing
			// with status 2, and fromId and toId are swapped.
			if (YYIMSessionManager.getInstance().getAccount().equals(sender) || YYIMSessionManager.getInstance().getFullAccount().equals(sender) || YYIMSessionManager.getInstance().getUserId().equals(sender)) {
				entity.setStatus(2);
				entity.setDirection(1);
				// 消息包from互换
				String userid = entity.getFromId();
				entity.setFromId(entity.getToId());
				entity.setToId(userid);
				isSentPacket = true;
			}
			// For group messages oppoId ends up as the sender resource, replacing the value set
			// earlier.
			entity.setOppoId(sender);
		} else if (message instanceof PubAccountMessagePacket) {
			entity.setFromId(JUMPHelper.getBareId(fromId));
			entity.setChat_type("pubaccountchat");
		} else if (message instanceof MessageCarbonPacket) {
			// Carbon copies are this user's own outgoing messages: the receiver becomes toId and
			// oppoId, with status 2 and direction 1; chat_type follows the packet type and stays
			// unset for any other type.
			entity.setFromId(JUMPHelper.getBareId(fromId));
			if (message.getType().equals(AbstractMessagePacket.Type.chat)) {
				entity.setChat_type("chat");
			} else if (message.getType().equals(AbstractMessagePacket.Type.groupchat)) {
				entity.setChat_type("groupchat");
			} else if (message.getType().equals(AbstractMessagePacket.Type.pubaccount)) {
				entity.setChat_type("pubaccountchat");
			}
			entity.setToId(JUMPHelper.getBareId(((MessageCarbonPacket) message).getReceiver()));
			entity.setStatus(2);
			entity.setDirection(1);
			entity.setOppoId(entity.getToId());
			isSentPacket = true;
		}

		Uri uri = null;
		// Type 4 is stored with res_status 0 and no download; types 8, 16, 32, 64 and 128 are
		// stored with res_status 3, and a ResourceDownloadTask then updates that row through its
		// uri.
		switch (chatContent.getType()) {
			case 4:
				entity.setRes_status(0);
				YYIMChatDBUtil.addMessageToDB(entity, isNotify);
				break;
			case 64:
				// Type 64 also resets specific_status, then falls through to the resource case.
				entity.setSpecific_status(0);
				// 继续按资源消息处理
			case 8:
			case 16:
			case 32:
			case 128:
				entity.setRes_status(3);
				uri = YYIMChatDBUtil.addMessageToDB(entity, isNotify);
				final Uri dataUri = uri;
				final YYMessage entity2 = entity;
				// The argument order, entity then row uri, must match what ResourceDownloadTask
				// reads.
				new ResourceDownloadTask().execute(entity2,dataUri);
				break;
			default:
				uri = YYIMChatDBUtil.addMessageToDB(entity, isNotify);
				break;
		}

		// 收包
		if (!isSentPacket && (entity.getDirection().intValue() == 0)) {
			// Only messages actually received mark outgoing ones in the conversation, up to this
			// message's date, as read.
			batchUpdateMessageToReaded(entity.getFromId(), entity.getDate());
		}

		// 通知界面(自己通过其他端发的消息包不通知)
		if (!isSentPacket && isNotify) {
			// Messages this user sent from elsewhere and offline batches (isNotify false) produce
			// no per-message notification.
			YYIMChatManager.getInstance().notifyMessage(entity);
		}

	}
	/**
	 * 消息监听对象
	 *
	 */
	private class ChatListener implements PacketListener {

		@Override
		public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
			// The type is checked again before the cast; live messages are stored with
			// notification on.
			if (!(packet instanceof AbstractMessagePacket)) {
				return;
			}
			AbstractMessagePacket message = (AbstractMessagePacket) packet;
			processMessage(message,true);
		}
	}
}
