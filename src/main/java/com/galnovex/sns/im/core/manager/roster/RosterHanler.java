package com.galnovex.sns.im.core.manager.roster;

import android.content.ContentValues;

import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMRosterDBUtil;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.db.RosterDBTable;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.sync.RosterSyncItem;
import com.galnovex.uap.sns.protocol.packet.IQ.sync.RosterIncrementalSyncPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;
import org.jump.util.StringUtils;

/**
 * Keeps the user's contacts as the IM server tells of them. From users (not groups or public
 * accounts): a subscription request is accepted, refused or kept as an invite by the
 * subscription mode; subscribed makes a contact (subscription 1), unsubscribe and unsubscribed
 * remove one; available and unavailable set the contact's state on the device kind of the
 * resource (android, ios, web or desk). A roster sync from the server brings contacts and their
 * names, and those removed.
 */
public class RosterHanler extends PacketHandler {

	/** What is done with a subscription request. */
	public enum SubscriptionMode {
		accept_all, reject_all, manual
	}

	/**
	 * volatile, so a mode set on one thread is seen by the listener running on another. The
	 * starting mode is manual.
	 */
	private static volatile SubscriptionMode defaultSubscriptionMode = SubscriptionMode.manual;

	public static void setDefaultSubscriptionMode(SubscriptionMode mode) {
		defaultSubscriptionMode = mode;
	}

	private static String self() {
		// The full id of the session's user, written as user_jid on every roster row made here.
		return JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
	}

	private static void save(String userId, String name, int subscription, int type) {
		// A single change goes through the same bulk write that syncs use.
		YYIMRosterDBUtil.bulkUpdateRosters(Collections.singletonList(new YYRoster(self(), userId, name, subscription, type)));
	}

	private final PacketListener presenceListener = new PacketListener() {
		@Override
		public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
			PresencePacket presence = (PresencePacket) packet;
			String from = presence.getFrom();
			// A null from is dropped, and so is any sender whose bare name fails the user-id form:
			// groups and public accounts.
			if (from == null || !StringUtils.parseBareName(from).equals(JUMPHelper.processUserId(JUMPHelper.getBareId(from)))) {
				return;
			}
			String userId = JUMPHelper.getBareId(from);
			switch (presence.getType()) {
			case subscribe:
				if (defaultSubscriptionMode == SubscriptionMode.manual) {
					// Kept as an invite with subscription 0 until the user answers.
					save(userId, null, 0, 0);
					break;
				}
				boolean accept = defaultSubscriptionMode == SubscriptionMode.accept_all;
				// The answer goes to the bare name, not to the resource that sent the request.
				getConnect().sendPacket(new PresencePacket(StringUtils.parseBareName(from),
						accept ? PresencePacket.Type.subscribed : PresencePacket.Type.unsubscribed));
				// A refusal writes nothing, so any earlier row for this user stays as it was.
				if (accept) {
					save(userId, null, 1, 0);
				}
				break;
			case subscribed:
				save(userId, null, 1, 0);
				break;
			case unsubscribe:
			// The contact is removed when either side ends the subscription.
			case unsubscribed:
				YYIMRosterDBUtil.deleteRosters(Collections.singletonList(userId));
				break;
			default:
				// All other types land here. Only available counts as online (1). Anything else
				// sets 0.
				setState(userId, StringUtils.parseResource(from), presence.getType() == PresencePacket.Type.available ? 1 : 0);
				break;
			}
		}
	};

	private final PacketListener syncListener = new PacketListener() {
		@Override
		public void processPacket(JumpPacket packet) {
			RosterIncrementalSyncPacket sync = (RosterIncrementalSyncPacket) packet;
			List<YYRoster> rosters = new ArrayList<YYRoster>();
			for (RosterSyncItem item : sync.getItems()) {
				// Every synced contact is written as subscribed (1) with type 0.
				rosters.add(new YYRoster(self(), item.getJid(), item.getName(), 1, 0));
			}
			YYIMRosterDBUtil.bulkUpdateRosters(rosters);
			List<String> removed = new ArrayList<String>();
			// Removals are matched by bare id, so a jid that carries a resource still removes the
			// contact.
			for (String jid : sync.getRemoves()) {
				removed.add(JUMPHelper.getBareId(jid));
			}
			YYIMRosterDBUtil.deleteRosters(removed);
		}
	};

	/** The contact's state (1 on line) on the kind of device of the resource. */
	private static void setState(String userId, String resource, int state) {
		// The first match wins, in this order. A resource that names none of these writes nothing
		// and sends no notice. "ios" gives the column "ios_state".
		for (String device : new String[] { "android", "ios", "web", "desk" }) {
			if (resource.contains(device)) {
				ContentValues values = new ContentValues();
				values.put(device + "_state", Integer.valueOf(state));
				// The row is matched by the contact's full id together with the session user's
				// full id.
				YYIMDBHandler.getInstance().update(RosterDBTable.CONTENT_URI, values, "jid=? and user_jid=?",
						new String[] { JUMPHelper.getFullId(userId), self() });
				// The notice is sent only after a write, once per state change.
				YYIMDBNotifier.getInstance().notifyRoster();
				return;
			}
		}
	}

	@Override
	public void monitor() {
		getConnect().addPacketListener(presenceListener, new JumpReplyFilter(PresencePacket.class));
		getConnect().addPacketListener(syncListener, new JumpReplyFilter(RosterIncrementalSyncPacket.class));
	}

	@Override
	public void cancelMonitor() {
		getConnect().removePacketListener(presenceListener);
		getConnect().removePacketListener(syncListener);
	}
}
