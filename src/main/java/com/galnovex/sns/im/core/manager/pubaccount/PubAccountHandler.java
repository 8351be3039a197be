/*
 * Keeps on the device the list of public accounts the user follows. When the server sends that
 * list, its items become YYPubAccount rows that replace the stored ones. When a presence of type
 * subscribed or unsubscribed arrives from a public account, the list is loaded again through
 * YYIMChatManager, and the server's reply reaches the first listener. monitor() has to run on the
 * session's connection first, and cancelMonitor() takes both listeners off.
 */
package com.galnovex.sns.im.core.manager.pubaccount;

import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.PubaccountItem;
import com.galnovex.uap.sns.protocol.packet.IQ.items.result.PubaccountItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;

import java.util.ArrayList;
import java.util.List;

import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;
import org.jump.util.StringUtils;

/**
 * Keeps the public accounts that the user follows: the list the IM server gives
 * (PubaccountItemsResultPacket) replaces those stored, and after a follow or an unfollow
 * (presence subscribed or unsubscribed from a public account) the list is asked for again.
 */
public class PubAccountHandler extends PacketHandler {

	private final PacketListener itemsListener = new PacketListener() {
		@Override
		public void processPacket(JumpPacket packet) {
			List<YYPubAccount> accounts = new ArrayList<YYPubAccount>();
			for (PubaccountItem item : ((PubaccountItemsResultPacket) packet).getItems()) {
				accounts.add(new YYPubAccount(item));
			}
			// An empty item list is still passed on, as an empty list, to the replacement.
			YYIMChatDBUtil.replacePubAccounts(accounts);
		}
	};

	private final PacketListener followListener = new PacketListener() {
		@Override
		public void processPacket(JumpPacket packet) {
			PresencePacket presence = (PresencePacket) packet;
			// The sender counts as a public account only when its bare name equals its bare id
			// after processPubAccountId. A null sender is rejected first, so parseBareName never
			// receives null.
			boolean fromPubAccount = presence.getFrom() != null && StringUtils.parseBareName(presence.getFrom())
					.equals(JUMPHelper.processPubAccountId(JUMPHelper.getBareId(presence.getFrom())));
			if (fromPubAccount && (presence.getType() == PresencePacket.Type.subscribed
					|| presence.getType() == PresencePacket.Type.unsubscribed)) {
				YYIMChatManager.getInstance().loadPubAccouts();
			}
		}
	};

	@Override
	public void monitor() {
		getConnect().addPacketListener(itemsListener, new JumpReplyFilter(PubaccountItemsResultPacket.class));
		getConnect().addPacketListener(followListener, new JumpReplyFilter(PresencePacket.class));
	}

	@Override
	public void cancelMonitor() {
		getConnect().removePacketListener(itemsListener);
		getConnect().removePacketListener(followListener);
	}
}
