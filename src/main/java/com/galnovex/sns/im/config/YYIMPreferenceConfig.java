/*
 * Reads and writes typed values in one private SharedPreferences file through a single shared
 * instance. Every setter and remove commits at once, so the value is stored when the call returns.
 */
package com.galnovex.sns.im.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnovex.sns.im.core.YYIMChat;

/**
 * IM的配置存储（SharedPreferences）
 * <p>
 * Keys are those of YYIMConfigConstants and the session keys (ACCOUNT, USER_ID, TOKEN, ...). The
 * preferences are those of the application context that YYIMChat.init keeps.
 */
public class YYIMPreferenceConfig {

	private static final String PREFERENCE_NAME = "YYIM_PREFERENCE";

	private static final YYIMPreferenceConfig instance = new YYIMPreferenceConfig();

	private YYIMPreferenceConfig() {
	}

	public static YYIMPreferenceConfig getInstance() {
		return instance;
	}

	private static SharedPreferences preferences() {
		// Fetched anew on each call rather than kept in a field; Android hands back the same
		// SharedPreferences object for the same name within a process.
		return YYIMChat.getInstance().getAppContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return preferences().getString(key, defValue);
	}

	public void setString(String key, String value) {
		// commit() writes on the calling thread, so avoid calling setters from the main thread in
		// loops.
		preferences().edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		// Gives defValue when the key is absent; a key stored under another type makes Android
		// throw ClassCastException, so each key must keep one type.
		return preferences().getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		preferences().edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return preferences().getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		preferences().edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return preferences().getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		preferences().edit().putLong(key, value).commit();
	}

	public void remove(String key) {
		preferences().edit().remove(key).commit();
	}
}
