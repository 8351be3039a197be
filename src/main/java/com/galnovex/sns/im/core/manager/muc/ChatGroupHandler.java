package com.galnovex.sns.im.core.manager.muc;

import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.galnovex.uap.sns.protocol.packet.muc.MUCInfoPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresenceMUCNotifyPacket;

import java.util.ArrayList;
import java.util.List;

import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;
import org.jump.util.StringUtils;

/**
 * Keeps the user's groups as the IM server tells of them: a group's name and members
 * (MUCInfoPacket, from the group) are stored; when a member came or left
 * (PresenceMUCNotifyPacket) the group is asked for them again. A group that no longer has the
 * user among its members is forgotten.
 */
public class ChatGroupHandler extends PacketHandler {

	private static final String TAG = "ChatGroupHandler";

	private final PacketListener infoListener = new PacketListener() {
		@Override
		public void processPacket(JumpPacket packet) {
			saveChatGroup((MUCInfoPacket) packet);
		}
	};

	private final PacketListener memberListener = new PacketListener() {
		@Override
		public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
			// Asks the group for its info again. The reply reaches infoListener and replaces the
			// stored members.
			MUCInfoPacket ask = new MUCInfoPacket();
			// Addressed to the bare name, so the request goes to the group and not to the member's
			// resource.
			ask.setTo(StringUtils.parseBareName(packet.getFrom()));
			getConnect().sendPacket(ask);
		}
	};

	/** Stores the group that the packet gives, or forgets it when the user is not a member. */
	public static synchronized void saveChatGroup(MUCInfoPacket info) {
		// The lock is class-wide (static synchronized), so saves from any thread run one at a time
		// and a group's delete never interleaves with its replace.
		String chatGroupId = JUMPHelper.getBareId(info.getFrom());
		List<YYChatGroupMember> members = new ArrayList<YYChatGroupMember>();
		boolean own = false;
		// A packet without a member list counts as zero members, so own stays false and the group
		// is deleted.
		if (info.getMembers() != null) {
			for (MucMemberItem item : info.getMembers()) {
				own |= JUMPHelper.isOwn(item.getJid());
				members.add(new YYChatGroupMember(chatGroupId, item));
			}
		}
		YYIMLogger.d(TAG, "group " + chatGroupId + ": " + members.size() + " members");
		if (!own) {
			YYIMChatDBUtil.deleteChatGroup(chatGroupId);
			return;
		}
		YYIMChatDBUtil.insertOrUpdateChatGroup(chatGroupId, info.getName());
		YYIMChatDBUtil.replaceChatGroupMembers(chatGroupId, members);
	}

	@Override
	public void monitor() {
		getConnect().addPacketListener(infoListener, new JumpReplyFilter(MUCInfoPacket.class));
		getConnect().addPacketListener(memberListener, new JumpReplyFilter(PresenceMUCNotifyPacket.class));
	}

	@Override
	public void cancelMonitor() {
		getConnect().removePacketListener(infoListener);
		getConnect().removePacketListener(memberListener);
	}
}
