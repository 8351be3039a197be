/*
 * Declares adding members with a call-back, removing one with a boolean result, and reading a
 * group's members.
 */
package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.YYChatGroupMember;

import java.util.List;

/**
 * The members of the user's groups.
 */
public interface IChatGroupMemberProvider {

	void addGroupMember(List<String> userIds, String chatGroupId, YYIMCallBack callBack);

	boolean deleteGroupMember(String chatGroupId, String memberId);

	List<YYChatGroupMember> queryGroupMembers(String chatGroupId);
}
