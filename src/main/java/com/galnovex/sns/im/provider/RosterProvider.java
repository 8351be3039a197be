package com.galnovex.sns.im.provider;

import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMRosterDBUtil;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.sync.RosterSyncItem;
import com.galnovex.uap.sns.protocol.packet.IQ.sync.RosterIncrementalSyncPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;

import java.util.Collections;
import java.util.List;

/**
 * The IM's own contacts: subscriptions by presence (subscribe, unsubscribe) and names by a roster
 * sync with the IM server, kept in the roster table (RosterHanler stores what the server sends).
 */
public class RosterProvider implements IRosterProvider {

	private static final String TAG = "RosterProvider";

	/** The full id of the user, whose contacts these are. */
	private static String self() {
		// A full id, not an address: "user.appKey.etpKey".
		return JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
	}

	/** Sends the presence to the user: -1 when sent, else the error code. */
	private static int send(String userId, PresencePacket.Type type) {
		try {
			Requests.send(new PresencePacket(JUMPHelper.processUserId(userId), type));
			// -1 means done, which keeps success apart from the error codes, all of which are 0 or
			// more.
			return -1;
		} catch (Exception e) {
			YYIMLogger.d(TAG, type + " " + userId, e);
			return Requests.errorCode(e);
		}
	}

	/** Sends the subscription request; the contact is kept as asked (subscription 0, type 1). */
	@Override
	public int addRosterItem(String userId) {
		int sent = send(userId, PresencePacket.Type.subscribe);
		// Stored only when sent and the contact is not yet stored; an unknown contact has an empty
		// id. An existing contact keeps its subscription.
		if (sent < 0 && TextUtils.isEmpty(queryRosterItem(userId).getId())) {
			YYIMRosterDBUtil.bulkUpdateRosters(Collections.singletonList(new YYRoster(self(), userId, null, 0, 1)));
		}
		return sent;
	}

	@Override
	public int deleteRosterItem(String userId) {
		int sent = send(userId, PresencePacket.Type.unsubscribe);
		if (sent < 0) {
			// The contact is deleted by the id exactly as the caller gave it.
			YYIMRosterDBUtil.deleteRosters(Collections.singletonList(userId));
		}
		return sent;
	}

	/** Renames the contact on the server; the server's answer brings the new name in. */
	@Override
	public int reNameRoster(String name, String userId) {
		RosterSyncItem item = new RosterSyncItem();
		item.setJid(JUMPHelper.processUserId(userId));
		item.setName(name);
		RosterIncrementalSyncPacket sync = new RosterIncrementalSyncPacket();
		sync.addItem(item);
		try {
			// The answer is not read, and -1 means only that the server answered.
			Requests.ask(sync);
			return -1;
		} catch (Exception e) {
			YYIMLogger.d(TAG, "reNameRoster " + userId, e);
			return Requests.errorCode(e);
		}
	}

	@Override
	public List<YYRoster> queryRosterItems() {
		return YYIMRosterDBUtil.queryRosters();
	}

	@Override
	public YYRoster queryRosterItem(String userId) {
		YYRoster roster = YYIMRosterDBUtil.queryRoster(userId);
		// A missing contact comes back as a placeholder with a null id rather than null, so
		// callers test getId().
		return roster != null ? roster : new YYRoster(null, userId, null, null, null);
	}
}
