package com.galnovex.uap.um.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the server setting. Host, port and scheme come from the preferences
 * "umservice_configure" (HOST, PORT, ishttps), each falling back to the values the setting
 * screens keep in "UAPHomeConfigure" (host, port, ishttps); the login (user, pass) is the one
 * the login screens store in "UAPHomeConfigure".
 */
public class SettingHelper {
	static final String SERVICE_PREFS = "umservice_configure";
	static final String HOME_PREFS = "UAPHomeConfigure";

	/** never null; missing values are "" (https false) */
	public static SettingInfo getSetting(Context context) {
		// Both preference files are opened in private mode.
		SharedPreferences service = context.getSharedPreferences(SERVICE_PREFS, Context.MODE_PRIVATE);
		SharedPreferences home = context.getSharedPreferences(HOME_PREFS, Context.MODE_PRIVATE);
		SettingInfo info = new SettingInfo();
		// The service file wins. The home file is read only when the service value is blank.
		info.setHost(first(service, "HOST", home, "host"));
		info.setPort(first(service, "PORT", home, "port"));
		// https is on only for "true" in any case. A stored boolean true reads as "true" too.
		info.setIsHttps("true".equalsIgnoreCase(first(service, "ishttps", home, "ishttps")));
		info.setUser(text(home, "user"));
		info.setPasswd(text(home, "pass"));
		return info;
	}

	private static String first(SharedPreferences a, String keyA, SharedPreferences b, String keyB) {
		String v = text(a, keyA);
		return ServiceCommon.isEmpty(v) ? text(b, keyB) : v;
	}

	/** a preference as text whatever type it was stored with; "" when absent */
	private static String text(SharedPreferences sp, String key) {
		// getAll avoids the ClassCastException that getString throws for other types. For example,
		// an int 8080 becomes "8080".
		Object v = sp.getAll().get(key);
		return v == null ? "" : v.toString().trim();
	}
}
