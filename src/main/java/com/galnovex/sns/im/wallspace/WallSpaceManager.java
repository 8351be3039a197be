package com.galnovex.sns.im.wallspace;

import android.content.Context;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMSessionManager;

/**
 * The wall space (file sharing) of the IM session: its context and the session's token.
 */
public class WallSpaceManager {

	private static final WallSpaceManager instance = new WallSpaceManager();

	public static WallSpaceManager getInstance() {
		return instance;
	}

	/** The session's token: the one stored at the login when cached, else one got anew (off the main thread). */
	public String getToken(boolean cached) {
		return cached ? YYIMPreferenceConfig.getInstance().getString("TOKEN", "") : YYIMSessionManager.getInstance().getToken();
	}

	public Context getAppContext() {
		return YYIMChat.getInstance().getAppContext();
	}
}
