/*
 * Turns data-store changes into Android broadcasts sent only to this app, and merges repeated
 * change notices. The notify methods only set a true flag per action string in notifyMap, or put a
 * value in paramNotifyMap. A daemon timer started by the singleton's constructor scans both maps
 * every 100 ms. It broadcasts each flagged action once and clears its flag, and it broadcasts each
 * parameter entry and then removes it. notifyMessageInsert bypasses the timer and sends its
 * broadcast at once. Every broadcast is limited to the application's own package, taken from
 * YYIMChat's context.
 */
package com.galnovex.sns.im.core;

import android.content.Intent;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.util.JUMPHelper;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 存储广播发送者
 */
public class YYIMDBNotifier {
	public static final String FILE_CHANGE = "com.galnovex.sns.im.provider.File";
	public static final String MEMBER_CHANGE = "com.galnovex.sns.im.provider.Member";
	public static final String MEMBER_ADD = "com.galnovex.sns.im.provider.Member.INSERT";
	public static final String MEMBER_DEL = "com.galnovex.sns.im.provider.Member.DEL";
	public static final String MESSAGE_CHANGE = "com.galnovex.sns.im.provider.Chats";
	public static final String MESSAGE_ADD = "com.galnovex.sns.im.provider.Chats.INSERT";
	public static final String MESSAGE_UPDATE = "com.galnovex.sns.im.provider.Chats.UPDATE";
	public static final String RECENT_CHAT_CHANGE = "com.galnovex.sns.im.provider.recentChats";
	public static final String CHAT_GROUP_CHANGE = "com.galnovex.sns.im.provider.chatgroup";
	public static final String ROSTER_CHANGE = "com.galnovex.sns.im.provider.Roster";
	public static final String USER_CHANGE = "com.galnovex.sns.im.provider.user";
	public static final String ROSTER_INVITE_CHANGE = "com.galnovex.sns.im.provider.RosterInvite";
	public static final String CHAT_EXTRA_CHANGE = "com.galnovex.sns.im.provider.ChatExtra";
	/**
	 * Same string as CHAT_GROUP_CHANGE, so notifyChatGroup and notifyChatGroupExtra set one shared
	 * flag and yield a single broadcast per tick.
	 */
	public static final String CHAT_GROUP_EXTRA_CHANGE = "com.galnovex.sns.im.provider.chatgroup";
	public static final String PUB_ACCOUNT_CHANGE = "com.galnovex.sns.im.provider.PubAccount";
	public static final String CLOUD_FILE_CHANGE = "com.galnovex.sns.im.provider.CloudFile";

	private static YYIMDBNotifier instance = new YYIMDBNotifier();
	/**
	 * Maps an action string to a pending flag; true means a broadcast is owed on the next timer
	 * tick, and the concurrent map lets notify calls from any thread run while the timer iterates.
	 */
	private ConcurrentHashMap<String, Boolean> notifyMap = new ConcurrentHashMap<String, Boolean>();
	/**
	 * Maps an action string to its latest payload; a second put for the same action before a tick
	 * replaces the first, so only the newest value is sent.
	 */
	private ConcurrentHashMap<String, Serializable> paramNotifyMap = new ConcurrentHashMap<String, Serializable>();

	private YYIMDBNotifier() {
		init();
		// A daemon timer does not keep the JVM alive; its first run is immediate, with a delay of
		// 0.
		Timer timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				for (String key : notifyMap.keySet()) {
					Boolean flag = notifyMap.get(key);
					// For example, ten notifyRoster calls within one 100 ms window leave
					// ROSTER_CHANGE true once, so one broadcast goes out and the flag is reset to
					// false.
					if (flag) {
						sendBroadcast(key);
						notifyMap.put(key, false);
					}
				}

				for (String key : paramNotifyMap.keySet()) {
					sendBroadcast(key, paramNotifyMap.get(key));
					paramNotifyMap.remove(key);
				}
			}
		}, 0, 100);// 每100ms合并发送一次广播
	}

	/**
	 * Registers the merged actions up front with false; keys not listed here, such as
	 * MESSAGE_UPDATE, enter the map on their first put and are then scanned the same way.
	 */
	private void init() {
		notifyMap.put(FILE_CHANGE, false);
		notifyMap.put(MEMBER_CHANGE, false);
		notifyMap.put(MESSAGE_CHANGE, false);
		notifyMap.put(CHAT_GROUP_CHANGE, false);
		notifyMap.put(ROSTER_CHANGE, false);
		notifyMap.put(USER_CHANGE, false);
		notifyMap.put(ROSTER_INVITE_CHANGE, false);
		notifyMap.put(CHAT_EXTRA_CHANGE, false);
		notifyMap.put(CHAT_GROUP_EXTRA_CHANGE, false);
		notifyMap.put(PUB_ACCOUNT_CHANGE, false);
		notifyMap.put(CLOUD_FILE_CHANGE, false);
		notifyMap.put(RECENT_CHAT_CHANGE, false);
	}

	public synchronized static YYIMDBNotifier getInstance() {
		return instance;
	}

	public void notifyMessage() {
		notifyMap.put(MESSAGE_CHANGE, true);
	}

	public void notifyMessageInsert(YYMessage message) {
		notifyMessage();
		// The extra is keyed by the peer's bare id: the recipient for direction 1, otherwise the
		// sender, so a receiver can look up the message by the conversation's id.
		Intent intent = new Intent(MESSAGE_ADD);
		// 1 表示发出的消息
		if (message.getDirection().intValue() == 1) {
			String toId = JUMPHelper.getBareId(message.getToId());
			intent.putExtra(toId, message);
		} else {
			String fromId = JUMPHelper.getBareId(message.getFromId());
			intent.putExtra(fromId, message);
		}
		intent.setPackage(YYIMChat.getInstance().getAppContext().getPackageName());
		YYIMChat.getInstance().getAppContext().sendBroadcast(intent);
	}

	public void notifyRecentChatChange(){
		notifyMap.put(RECENT_CHAT_CHANGE, true);
	}
	public void notifyMessageUpdate() {
		notifyMessage();
		notifyMap.put(MESSAGE_UPDATE, true);
	}

	public void notifyFile() {
		notifyMap.put(FILE_CHANGE, true);
	}

	public void notifyMember() {
		notifyMap.put(MEMBER_CHANGE, true);
	}

	/**
	 * The member key travels as the payload of the MEMBER_ADD broadcast, while MEMBER_CHANGE is
	 * also flagged for the plain broadcast.
	 */
	public void notifyMemberInsert(String releteKey) {
		paramNotifyMap.put(MEMBER_ADD, releteKey);
		notifyMember();
	}

	public void notifyMemberDel(String releteKey) {
		paramNotifyMap.put(MEMBER_DEL, releteKey);
		notifyMember();
	}

	public void notifyChatGroup() {
		notifyMap.put(CHAT_GROUP_CHANGE, true);
	}

	public void notifyRoster() {
		notifyMap.put(ROSTER_CHANGE, true);
	}

	public void notifyUser() {
		notifyMap.put(USER_CHANGE, true);
	}

	public void notifyChatExtra() {
		notifyMap.put(CHAT_EXTRA_CHANGE, true);
	}

	public void notifyChatGroupExtra() {
		notifyMap.put(CHAT_GROUP_EXTRA_CHANGE, true);
	}

	public void notifyPubAccounts() {
		notifyMap.put(PUB_ACCOUNT_CHANGE, true);
	}

	public void notifyCloudFile() {
		notifyMap.put(CLOUD_FILE_CHANGE, true);
	}

	public void sendBroadcast(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.setPackage(YYIMChat.getInstance().getAppContext().getPackageName());
		YYIMChat.getInstance().getAppContext().sendBroadcast(intent);
	}

	public void sendBroadcast(String action, Serializable obj) {
		Intent intent = new Intent(action);
		// The payload's extra key is the action string itself, so receivers read it with the same
		// constant they filter on.
		intent.putExtra(action, obj);
		intent.setPackage(YYIMChat.getInstance().getAppContext().getPackageName());
		YYIMChat.getInstance().getAppContext().sendBroadcast(intent);
	}

}
