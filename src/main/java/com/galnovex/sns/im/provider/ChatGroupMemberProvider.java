/*
 * Adds and removes group members through ChatGroupProvider.operate, which sends a
 * MUCOperationPacket, waits for the server's answer and stores the group that answer describes,
 * while member lists are read only from the local database. Failures are logged and turned into a
 * call-back error or a false result.
 */
package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.muc.MUCOperationPacket;

import java.util.Collections;
import java.util.List;

/**
 * The IM's own group members: invitations and removals by MUCOperationPacket to the group; the
 * members the server then gives are stored.
 */
public class ChatGroupMemberProvider implements IChatGroupMemberProvider {

	private static final String TAG = "ChatGroupMemberProvider";

	@Override
	public void addGroupMember(List<String> userIds, String chatGroupId, YYIMCallBack callBack) {
		try {
			// The group id becomes a group address here, and operate turns each user id into a
			// user address, so onSuccess runs only after the answer has been stored.
			ChatGroupProvider.operate(JUMPHelper.processChatGroupId(chatGroupId), MUCOperationPacket.Operation.invite, null, userIds);
			if (callBack != null) {
				callBack.onSuccess(null);
			}
		} catch (Exception e) {
			YYIMLogger.d(TAG, "addGroupMember " + chatGroupId, e);
			if (callBack != null) {
				// Requests.errorCode picks the code from the exception kind; a missing connection,
				// for example, gives 4001.
				callBack.onError(Requests.errorCode(e), e.getMessage());
			}
		}
	}

	@Override
	public boolean deleteGroupMember(String chatGroupId, String memberId) {
		try {
			// Kick takes a member list, so the single id goes in a one-element list.
			ChatGroupProvider.operate(JUMPHelper.processChatGroupId(chatGroupId), MUCOperationPacket.Operation.kick, null,
					Collections.singletonList(memberId));
			return true;
		} catch (Exception e) {
			YYIMLogger.d(TAG, "deleteGroupMember " + chatGroupId, e);
			return false;
		}
	}

	@Override
	public List<YYChatGroupMember> queryGroupMembers(String chatGroupId) {
		// Nothing is asked of the server here; the result is only what earlier answers stored.
		return YYIMChatDBUtil.queryChatGroupMembers(chatGroupId);
	}
}
