package com.galnovex.sns.im.wallspace.wsconfig;

import com.galnovex.sns.im.core.YYIMChatManager;

/**
 * The wall space's settings: the enterprise and application ids of the IM settings.
 */
public class WSSettings {

	private static final WSSettings instance = new WSSettings();

	public static WSSettings getInstance() {
		return instance;
	}

	public String getEtpKey() {
		return YYIMChatManager.getInstance().getYmSettings().getEtpKey();
	}

	public String getAppKey() {
		return YYIMChatManager.getInstance().getYmSettings().getAppKey();
	}
}
