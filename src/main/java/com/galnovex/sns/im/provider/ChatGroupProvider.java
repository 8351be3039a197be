package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.manager.muc.ChatGroupHandler;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.sync.MUCSyncItem;
import com.galnovex.uap.sns.protocol.packet.IQ.search.request.MUCSearchRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.result.MUCSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.sync.MUCIncrementalSyncPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCInfoPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCOperationPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresenceMUCPacket;

import java.util.ArrayList;
import java.util.List;

import org.jump.JUMPException;

/**
 * The IM's own groups: changes by MUCOperationPacket, joining and leaving by presence to the
 * group, the list by a group sync with the IM server; each group's MUCInfoPacket is stored (see
 * ChatGroupHandler).
 */
public class ChatGroupProvider implements IChatGroupProvider {

	private static final String TAG = "ChatGroupProvider";

	/** Sends the change to the group (or the groups' domain) and stores the group it gives. */
	static MUCInfoPacket operate(String to, MUCOperationPacket.Operation operation, String name, List<String> userIds)
			throws JUMPException {
		MUCOperationPacket packet = new MUCOperationPacket();
		// "to" is the group's address, or the groups' domain when creating a group.
		packet.setTo(to);
		packet.setOperation(operation);
		// name is null for every operation except create and rename.
		packet.setName(name);
		// A null list sends no members. Each id is sent as an address, such as
		// "u.appKey.etpKey@domain".
		if (userIds != null) {
			for (String userId : userIds) {
				packet.getMembers().add(JUMPHelper.processUserId(userId));
			}
		}
		// Blocks until the answer comes. On any JUMPException nothing is stored.
		MUCInfoPacket info = Requests.ask(packet);
		// The group is stored before returning, so callers can read it from the table straight
		// away.
		ChatGroupHandler.saveChatGroup(info);
		return info;
	}

	@Override
	public void addChatGroup(String name, List<String> invitations, YYIMCallBack callBack) {
		try {
			MUCInfoPacket info = operate(JUMPHelper.getChatGroupDomain(), MUCOperationPacket.Operation.create, name, invitations);
			if (callBack != null) {
				callBack.onSuccess(JUMPHelper.getBareId(info.getFrom()));
			}
		} catch (Exception e) {
			YYIMLogger.d(TAG, "addChatGroup " + name, e);
			if (callBack != null) {
				callBack.onError(Requests.errorCode(e), e.getMessage());
			}
		}
	}

	@Override
	public void reNameChatGroup(String chatGroupId, String name) throws JUMPException {
		operate(JUMPHelper.processChatGroupId(chatGroupId), MUCOperationPacket.Operation.rename, name, null);
	}

	/** The presence to the group by which the user joins or leaves it. */
	private static PresenceMUCPacket presence(String chatGroupId, String type) {
		// The sender is the user's full id, without a domain.
		return new PresenceMUCPacket(JUMPHelper.processChatGroupId(chatGroupId),
				JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), type);
	}

	@Override
	public boolean deleteChatGroup(String chatGroupId) {
		try {
			// Leaving is a send with no answer awaited. The stored group is deleted only when the
			// send did not throw.
			Requests.send(presence(chatGroupId, PresenceMUCPacket.TYPE_UNAVAILABLE));
		} catch (JUMPException e) {
			YYIMLogger.d(TAG, "deleteChatGroup " + chatGroupId, e);
			return false;
		}
		YYIMChatDBUtil.deleteChatGroup(chatGroupId);
		return true;
	}

	/**
	 * Sends the groups stored; the server answers with the user's groups and those to remove. Each
	 * group is then asked for its members (the answers go to ChatGroupHandler).
	 */
	@Override
	public void getChatGroups() {
		MUCIncrementalSyncPacket sync = new MUCIncrementalSyncPacket();
		// Each stored group goes out as its address and name, so the server can tell what this
		// side holds.
		for (YYChatGroup group : queryChatGroups()) {
			MUCSyncItem item = new MUCSyncItem();
			item.setId(JUMPHelper.processChatGroupId(group.getChatGroupId()));
			item.setName(group.getChatGroupName());
			sync.addItem(item);
		}
		try {
			MUCIncrementalSyncPacket answer = Requests.ask(sync);
			// Removals are applied before the kept groups are written.
			for (String removed : answer.getRemoves()) {
				YYIMChatDBUtil.deleteChatGroup(JUMPHelper.getBareId(removed));
			}
			for (MUCSyncItem item : answer.getItems()) {
				YYIMChatDBUtil.insertOrUpdateChatGroup(JUMPHelper.getBareId(item.getId()), item.getName());
				MUCInfoPacket ask = new MUCInfoPacket();
				ask.setTo(JUMPHelper.processChatGroupId(item.getId()));
				// The member request does not wait. If anything throws midway, the changes already
				// stored stay, and the remaining items are skipped.
				Requests.send(ask);
			}
		} catch (Exception e) {
			YYIMLogger.d(TAG, "getChatGroups", e);
		}
	}

	@Override
	public List<YYChatGroup> queryChatGroups() {
		return YYIMChatDBUtil.queryChatGroups();
	}

	@Override
	public YYChatGroup queryChatGroup(String chatGroupId) {
		return YYIMChatDBUtil.queryChatGroup(chatGroupId);
	}

	@Override
	public List<YYChatGroup> searchChatGroupsByKey(String key) throws JUMPException {
		MUCSearchResultPacket result = Requests.ask(new MUCSearchRequestPacket(key));
		List<YYChatGroup> groups = new ArrayList<YYChatGroup>();
		for (MUCSyncItem item : result.getItems()) {
			// Ids are kept exactly as the server gave them, not made bare, and nothing is stored.
			groups.add(new YYChatGroup(item.getId(), item.getName()));
		}
		return groups;
	}

	/** Joins the group; the server answers with the group, which is stored. */
	@Override
	public void joinChatGroups(String chatGroupId) throws JUMPException {
		// Unlike leaving, joining waits for the server's answer.
		MUCInfoPacket info = Requests.ask(presence(chatGroupId, PresenceMUCPacket.TYPE_AVAILABLE));
		ChatGroupHandler.saveChatGroup(info);
	}
}
