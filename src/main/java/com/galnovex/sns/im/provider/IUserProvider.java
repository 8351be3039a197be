package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.entity.YYSearchEntity;
import com.galnovex.sns.im.entity.YYUser;

import java.util.List;

import org.jump.JUMPException;

/**
 * The users' information: stored ones, loaded from the server, searched, the user's own changed.
 */
public interface IUserProvider {

	/** The stored user, or null. */
	YYUser queryUser(String userId);

	/** Loads and stores the user's information: a negative result when done, else an error code. */
	int loadUser(String userId);

	/**
	 * Waits for the server; throws JUMPException on failure. Results are not stored.
	 */
	List<YYSearchEntity> searchUserByKey(String key) throws JUMPException;

	/** Sends the user's own changed information and stores it. */
	void updateUser(YYUser user) throws JUMPException;
}
