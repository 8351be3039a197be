/*
 * Wraps roster (contact list) operations for the IM client. It sets the invite subscription mode
 * and starts a roster monitor, fetches roster vCards into the local user table, and sends
 * add/remove sync and subscription presence packets over the JUMP connection. It also reads roster
 * data through the provider and the database utilities. The write operations run on a new thread
 * and report through a YYIMCallBack, while the query methods run on the caller's thread. The eager
 * singleton holds one mutable field, the RosterHanler that init creates and removeRosterListener
 * stops.
 */
package com.galnovex.sns.im.core;

import android.text.TextUtils;

import com.galnovex.sns.im.core.manager.roster.RosterHanler;
import com.galnovex.sns.im.db.UserDBTable;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.sync.RosterSyncItem;
import com.galnovex.uap.sns.protocol.packet.IQ.sync.RosterIncrementalSyncPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.RosterVCardsPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardEntity;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;

import java.util.ArrayList;
import java.util.List;

import org.jump.JUMPException;

/**
 * 
 * 功能描述：花名册管理器。负责花名册相关API的包装
 */
public class YYIMRosterManager {

	private static final String TAG = "YYIMRosterManager";

	/**
	 * Created eagerly at class load, so getInstance never returns null and its lock only guards a
	 * read.
	 */
	private static YYIMRosterManager instance = new YYIMRosterManager();
	/**
	 * Stays null when init runs while the connection is both connected and authenticated, which is
	 * why removeRosterListener checks it.
	 */
	private RosterHanler manager;

	private YYIMRosterManager() {

	}

	synchronized static public YYIMRosterManager getInstance() {
		return instance;
	}

	/**
	 * Auto-accept takes precedence over auto-refuse: if both settings are on, the mode is
	 * accept_all, and manual is chosen only when neither is on.
	 */
	void init() {
		if (YYIMChatManager.getInstance().getYmSettings().getAutoAcceptRosterInvite()) {
			RosterHanler.setDefaultSubscriptionMode(RosterHanler.SubscriptionMode.accept_all);
		} else if (YYIMChatManager.getInstance().getYmSettings().getAutoRefuseRosterInvite()) {
			RosterHanler.setDefaultSubscriptionMode(RosterHanler.SubscriptionMode.reject_all);
		} else {
			RosterHanler.setDefaultSubscriptionMode(RosterHanler.SubscriptionMode.manual);
		}
		// When already connected and authenticated, init returns after setting the mode and leaves
		// manager as it was, possibly null, so no new monitor is started.
		if (JUMPManager.getInstance().isConnected() && JUMPManager.getInstance().isAuthenticated()) {
			return;
		}
		manager = new RosterHanler();
		manager.monitor();
	}
	
	/**
	 * Runs on its own thread and returns at once; callers see the result only through the user
	 * notification sent after the table is written.
	 */
	public void getRosterVcard(){
		new Thread(){
			public void run() {
				super.run();
				VCardPacket vCardPacket = new VCardPacket();
				vCardPacket.setType(VCardPacket.Type.roster);
				try {
					// Blocks this worker thread until the reply arrives; any exception here,
					// including a failed cast of the reply, goes to the catch below and skips the
					// notification.
					RosterVCardsPacket rosterVCard = (RosterVCardsPacket) JUMPManager.getInstance().getConnection()
							.createPacketCollectorAndSend(vCardPacket).nextResultOrThrow();
					List<VCardEntity> vCardEntities = rosterVCard.getVcards();
					for (VCardEntity vCardEntity : vCardEntities) {
						YYUser yyUser = new YYUser(vCardEntity);
						// Works as an upsert keyed by full jid: the update runs first and an
						// insert follows only when no row matched, so repeated syncs keep one row
						// per user.
						int row = YYIMDBHandler.getInstance().update(UserDBTable.CONTENT_URI,
								yyUser.toContentValues(), "jid=?",
								new String[] { JUMPHelper.getFullId(yyUser.getUserId()) });
						if (row == 0) {
							YYIMDBHandler.getInstance().insert(UserDBTable.CONTENT_URI, yyUser.toContentValues());
						}
					}
					// Fires once after the whole batch, not once per user.
					YYIMDBNotifier.getInstance().notifyUser();
				} catch (Exception e) {
					YYIMLogger.d(TAG, e);
				}
			};
		}.start();
	}

	void removeRosterListener() {
		if (JUMPManager.getInstance().getConnection() != null && manager != null) {
			// Skipped when init returned early while connected and no RosterHanler was created.
			manager.cancelMonitor();
		}
	}

	public int getNewFriendsCount() {
		return YYIMRosterDBUtil.queryRosterInviteCount();
	}

	/**
	 * Builds one incremental packet that carries additions (jid plus display name) and removals
	 * (jid only), and sends nothing when both lists are null or empty. Send failures are only
	 * logged, so callers get no signal of delivery.
	 */
	public void sendSyncRosterPacket(List<YYRoster> addRosters, List<YYRoster> removeRosters) {
		YYIMLogger.v(TAG, "sendSyncRosterPacket");

		if ((addRosters != null && addRosters.size() > 0) || (removeRosters != null && removeRosters.size() > 0)) {
			RosterIncrementalSyncPacket packet = new RosterIncrementalSyncPacket();
			if (addRosters != null && addRosters.size() > 0) {
				for (YYRoster yyRoster : addRosters) {
					RosterSyncItem item = new RosterSyncItem();
					// Roster ids are customer ids and are turned into jids before they go on the
					// wire.
					item.setJid(JUMPHelper.produceJidFromCustomer(yyRoster.getRosterId()));
					item.setName(yyRoster.getName());
					packet.addItem(item);
				}

			}
			if (removeRosters != null && removeRosters.size() > 0) {
				for (YYRoster yyRoster : removeRosters) {
					packet.addRemove(JUMPHelper.produceJidFromCustomer(yyRoster.getRosterId()));
				}
			}
			try {
				JUMPManager.getInstance().getConnection().sendPacket(packet);
			} catch (Exception e) {
				YYIMLogger.d(e);
			}
		}

	}

	// 通知服务器处理好友关系（异步）
	public void addRoster(final String userId, final YYIMCallBack yyimCallBack) {
		YYIMLogger.v(TAG, "addRoster");

		new Thread() {
			public void run() {
				super.run();
				// 负值表示成功，其余为错误码
				int res = YYIMProviderHandler.getInstance().getRosterProvider().addRosterItem(userId);
				// A null callback takes this branch and does nothing; with a callback, a negative
				// result reports success and any non-negative result is passed on as the error
				// code.
				if (yyimCallBack == null || res < 0) {
					if (yyimCallBack != null) {
						yyimCallBack.onSuccess(null);
					}
				} else {
					if (yyimCallBack != null) {
						yyimCallBack.onError(res,"");
					}
				}
			}
		}.start();
	}

	/**
	 * Answers a pending invite with a subscribed presence; success is reported as soon as
	 * sendPacket returns, without waiting for any server reply.
	 */
	public void acceptRosterInvite(final String userId, final YYIMCallBack yyimCallBack) {
		YYIMLogger.v(TAG, "acceptRosterInvite");
		new Thread() {
			public void run() {
				super.run();
				final PresencePacket pres = new PresencePacket(JUMPHelper.processUserId(userId), PresencePacket.Type.subscribed);

				try {
					JUMPManager.getInstance().getConnection().sendPacket(pres);
					if (yyimCallBack != null) {
						yyimCallBack.onSuccess(null);
					}
				} catch (JUMPException.NotConnectedException e) {
					YYIMLogger.d(TAG, "presence subscribe faild!", e);
					if (yyimCallBack != null) {
						yyimCallBack.onError(4001, "未连接");
					}
				} catch (Exception e) {
					YYIMLogger.d(TAG, "presence subscribe faild!", e);
					if (yyimCallBack != null) {
						yyimCallBack.onError(0, e.getMessage());
					}
				}
			}
		}.start();
	}

	/**
	 * Follows the same flow as acceptRosterInvite but sends an unsubscribed presence, which
	 * declines the invite.
	 */
	public void refuseRosterInvite(final String userId, final YYIMCallBack yyimCallBack) {
		YYIMLogger.v(TAG, "refuseRosterInvite");
		new Thread() {
			public void run() {
				super.run();
				PresencePacket pres = new PresencePacket(JUMPHelper.processUserId(userId), PresencePacket.Type.unsubscribed);
				try {
					JUMPManager.getInstance().getConnection().sendPacket(pres);
					if (yyimCallBack != null) {
						yyimCallBack.onSuccess(null);
					}
				} catch (JUMPException.NotConnectedException e) {
					YYIMLogger.d(TAG, "presence subscribe faild!", e);
					if (yyimCallBack != null) {
						yyimCallBack.onError(4001, "未连接");
					}
				} catch (Exception e) {
					YYIMLogger.d(TAG, "presence subscribe faild!", e);
					if (yyimCallBack != null) {
						yyimCallBack.onError(0, e.getMessage());
					}
				}
			}
		}.start();
	}

	public void removeRoster(final String userId,final YYIMCallBack yyimCallBack) {
		YYIMLogger.v(TAG, "removeRoster");

		new Thread() {
			public void run() {
				super.run();
				// As in addRoster, a negative result means success, but a non-negative result is
				// reported with code 0 instead of the provider's value.
				int res = YYIMProviderHandler.getInstance().getRosterProvider().deleteRosterItem(userId);
				if (yyimCallBack == null || res < 0) {
					if (yyimCallBack != null) {
						yyimCallBack.onSuccess(null);
					}
				} else {
					if (yyimCallBack != null) {
						yyimCallBack.onError(0,"");
					}
				}
			}
		}.start();
	}

	public void renameRoster(final String userId, final String newName, final YYIMCallBack yyimCallBack) {
		YYIMLogger.v(TAG, "renameRoster");
		new Thread() {
			public void run() {
				int res = YYIMProviderHandler.getInstance().getRosterProvider().reNameRoster(newName, userId);
				if (res < 0) {
					if (yyimCallBack != null) {
						yyimCallBack.onSuccess(null);
					}
				} else {
					// Provider results are mapped case by case: 0 gives code 0 "unknown", 4001
					// gives 4001 "not connected", and 2000 reaches the callback as code 4001 with
					// the "no response" message.
					switch (res) {
					case 0:
						if (yyimCallBack != null) {
							yyimCallBack.onError(0, "unknown");
						}
						break;
					case 4001:
						if (yyimCallBack != null) {
							yyimCallBack.onError(4001, "未连接");
						}
						break;
					case 2000:
						if (yyimCallBack != null) {
							yyimCallBack.onError(4001, "未响应");
						}
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * Reads through the roster provider on the caller's thread.
	 */
	public List<YYRoster> getRosters() {
		return YYIMProviderHandler.getInstance().getRosterProvider().queryRosterItems();
	}
        /**
         * 返回包含新朋友邀请记录的好友列表
         */
	public List<YYRoster> getRostersContainAsk() {
		return YYIMRosterDBUtil.queryRostersContainAsk();
	}

	/**
	 * Turns recent-chat rows into rosters in the same order, attaching each chat's user record so
	 * the roster carries profile data.
	 */
	public List<YYRoster> getRecentRosters() {
		List<YYRecentChat> recentRosterItems = YYIMRosterDBUtil.queryRecentRosters();
		List<YYRoster> rosters = new ArrayList<YYRoster>();
		for (YYRecentChat item : recentRosterItems) {
			YYRoster roster = item.getRoster();
			YYUser user = item.getUser();
			if (user != null) {
				// A null user leaves the roster with whatever user it already holds.
				roster.setUser(user);
			}
			rosters.add(roster);
		}
		return rosters;
	}

	public List<YYRoster> getRostersByKey(String searchKey) {
		return YYIMRosterDBUtil.queryRostersByKey(searchKey);
	}

	public YYRoster getRosterById(String userId) {
		return YYIMProviderHandler.getInstance().getRosterProvider().queryRosterItem(userId);
	}

	public List<YYRoster> getInvites() {
		return YYIMRosterDBUtil.queryRosterInvites();
	}

	/**
	 * Counts a roster as collected when the provider returns one with a non-empty id.
	 */
	public boolean isCollectRoster(String userId) {
		return !TextUtils.isEmpty(getRosterById(userId).getId());
	}

	public boolean deleteInvite(String userId) {
		return false;
	}
}
