package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.YYChatGroup;

import java.util.List;

import org.jump.JUMPException;

/**
 * The groups of the user.
 */
public interface IChatGroupProvider {

	/** Makes a group with the users invited; the call-back has its id. */
	void addChatGroup(String name, List<String> invitations, YYIMCallBack callBack);

	/**
	 * Throws when the rename fails; nothing is stored then.
	 */
	void reNameChatGroup(String chatGroupId, String name) throws JUMPException;

	/** Leaves the group. */
	boolean deleteChatGroup(String chatGroupId);

	/** Brings the stored groups in line with the server's. */
	void getChatGroups();

	/**
	 * Reads the table only; nothing is sent.
	 */
	List<YYChatGroup> queryChatGroups();

	YYChatGroup queryChatGroup(String chatGroupId);

	List<YYChatGroup> searchChatGroupsByKey(String key) throws JUMPException;

	/**
	 * Waits for the answer, then stores the group.
	 */
	void joinChatGroups(String chatGroupId) throws JUMPException;
}
