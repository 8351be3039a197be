/*
 * Keeps key-value data in one private SharedPreferences file: plain strings pass straight through,
 * while the EMM user code and password go through a "des" encryption object on write and back
 * through it on read. Every put commits at once through a single Editor that is created in the
 * constructor and shared by all the write methods.
 */
package com.galnovex.uap.emm.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnovex.uap.um.security.UMEncrypt;
import com.galnovex.uap.um.security.UMProtocolManager;

/**
 * emm  key-value 加密存储数据
 *
 */
public class UMSharedPreferences {
	private static final String UAP_SD = "UAPConfigPrivate";
	private UMEncrypt encrypt = null;
	private SharedPreferences mShared = null;
	/**
	 * The same editor is handed out by edit(), so changes a caller stages on it are committed by
	 * the next put here.
	 */
	private SharedPreferences.Editor mEditor = null;
	
	public UMSharedPreferences(Context context) {
		mShared = context.getSharedPreferences(UAP_SD, Context.MODE_PRIVATE);
		mEditor = mShared.edit();
		encrypt = UMProtocolManager.getEncryption("des");
	}
	
	public SharedPreferences.Editor edit() {
		return mEditor;
	}

	public void putString(final String key, String value) {
		mEditor.putString(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return mShared.getString(key, defValue);
	}

	public void putEMMUser(String value) {
		String defValue = "";
		try {
			// If encoding throws, an empty string is stored instead of the value.
			defValue = encrypt.encode(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mEditor.putString("emmusercode", defValue).commit();
	}

	public String getEMMUser() {
		String defValue = "";
		try {
			// A missing key is decoded from an empty string, and if decoding throws, the result is
			// an empty string.
			defValue = encrypt.decode(mShared.getString("emmusercode",""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defValue;
	}
	
	public void putEMMPasswd(String value) {
		String defValue = "";
		try {
			defValue = encrypt.encode(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mEditor.putString("emmpwd", defValue).commit();
	}

	public String getEMMPasswd() {
		String defValue = "";
		try {
			defValue = encrypt.decode(mShared.getString("emmpwd",""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defValue;
	}
}
