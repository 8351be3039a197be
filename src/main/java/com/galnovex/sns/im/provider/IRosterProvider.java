package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.entity.YYRoster;

import java.util.List;

/**
 * The user's contacts. The int results are negative when done, else an error code (4001 not
 * connected, 2000 no answer, 0 another failure).
 */
public interface IRosterProvider {

	/** Asks the user to become a contact. */
	int addRosterItem(String userId);

	/**
	 * The stored contact is removed only when the request was sent.
	 */
	int deleteRosterItem(String userId);

	/**
	 * The stored name changes only when the server's roster answer arrives.
	 */
	int reNameRoster(String name, String userId);

	/** The contacts who accepted. */
	List<YYRoster> queryRosterItems();

	/** The contact, or one whose id is empty when the user is none. */
	YYRoster queryRosterItem(String userId);
}
