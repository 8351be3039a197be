/*
 * Reads users from the local user table and reaches the IM server with card and search packets
 * through Requests. loadUser asks for one user's card and stores it, and updateUser stores the
 * user's own card only once the server has answered. searchUserByKey returns its results without
 * storing them.
 */
package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.entity.YYSearchEntity;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;
import com.galnovex.uap.sns.protocol.packet.IQ.search.request.UserSearchRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.result.UserSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardEntity;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardPacket;

import java.util.ArrayList;
import java.util.List;

import org.jump.JUMPException;

/**
 * The IM's own user information: the users' cards (VCardPacket) from the IM server, kept in the
 * user table.
 */
public class UserProvider implements IUserProvider {

	private static final String TAG = "UserProvider";

	@Override
	public YYUser queryUser(String userId) {
		return YYIMChatDBUtil.queryUser(userId);
	}

	@Override
	public int loadUser(String userId) {
		VCardPacket request = new VCardPacket();
		// Type user asks for another user's card, addressed to that user as
		// "user.appKey.etpKey@domain".
		request.setType(VCardPacket.Type.user);
		request.setTo(JUMPHelper.processUserId(userId));
		try {
			VCardPacket answer = Requests.ask(request);
			YYIMChatDBUtil.insertOrUpdateUser(new YYUser(answer.getVcard()));
			// -1 means done; any exception, whether from the request or from storing, falls to the
			// catch and gives a code such as 4001 when not connected.
			return -1;
		} catch (Exception e) {
			YYIMLogger.d(TAG, "loadUser " + userId, e);
			return Requests.errorCode(e);
		}
	}

	@Override
	public List<YYSearchEntity> searchUserByKey(String key) throws JUMPException {
		UserSearchResultPacket result = Requests.ask(new UserSearchRequestPacket(key));
		List<YYSearchEntity> users = new ArrayList<YYSearchEntity>();
		for (UserItem item : result.getItems()) {
			users.add(new YYSearchEntity(item));
		}
		return users;
	}

	@Override
	public void updateUser(YYUser user) throws JUMPException {
		VCardEntity card = new VCardEntity();
		// The card carries the full id ("user" becomes "user.appKey.etpKey"), not the address with
		// the domain.
		card.setUserId(JUMPHelper.getFullId(user.getUserId()));
		card.setName(user.getName());
		card.setAvatar(user.getAvatar());
		card.setMobile(user.getMobile());
		VCardPacket update = new VCardPacket();
		update.setType(VCardPacket.Type.update);
		update.setVcard(card);
		// The answer is awaited but not read; if this throws, the stored user stays unchanged.
		Requests.ask(update);
		YYIMChatDBUtil.insertOrUpdateUser(user);
	}
}
