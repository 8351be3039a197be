package com.galnovex.sns.im.util;

import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMSettings;

/**
 * Forms of the ids the IM server uses. A user's full id is "user.appKey.etpKey", the node of its
 * address "user.appKey.etpKey@domain/resource" (see org.welvelix.packet.JID); the bare id is the
 * user part alone.
 */
public class JUMPHelper {

	/** Reads the keys from the stored settings at every call. */
	private static final YYIMSettings settings = new YYIMSettings();

	private static String suffix() {
		return "." + settings.getAppKey() + "." + settings.getEtpKey();
	}

	/**
	 * "user" becomes "user.appKey.etpKey"; an id that already ends so is returned as it is.
	 */
	public static String getFullId(String id) {
		if (TextUtils.isEmpty(id)) {
			return id;
		}
		String suffix = suffix();
		return id.endsWith(suffix) ? id : id + suffix;
	}

	/**
	 * "user.appKey.etpKey@domain/resource", "user.appKey.etpKey" and "user" all become "user".
	 */
	public static String getBareId(String id) {
		if (TextUtils.isEmpty(id)) {
			return id;
		}
		int at = id.indexOf('@');
		if (at >= 0) {
			id = id.substring(0, at);
		}
		int slash = id.indexOf('/');
		if (slash >= 0) {
			id = id.substring(0, slash);
		}
		String suffix = suffix();
		return id.endsWith(suffix) ? id.substring(0, id.length() - suffix.length()) : id;
	}
}
