/*
 * Reads host and user settings through a content provider at two fixed URIs and returns them as
 * JSON for calls that take UMEventArgs, or as a SettingInfo for callers that pass a Context. Each
 * host read filters by application name, uses only the first matching row, and falls back to empty
 * strings and "0" when nothing matches. Stored user name and password pass through the "des"
 * decoder from UMProtocolManager. When the event arguments carry a "callback" key, the JSON text
 * is stored under "data" and RTHelper runs the callback.
 */
package com.galnovex.uap.setting.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.runtime.RTHelper;
import com.galnovex.uap.um.security.UMEncrypt;
import com.galnovex.uap.um.security.UMProtocolManager;
import com.galnovex.uap.um.service.SettingInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingCommon {
	/**
	 * Host rows are selected per application with "application=?", while user rows are read with
	 * no selection at all.
	 */
	public static final Uri URI_HOST;
	public static final Uri URI_USER;

	static {
		URI_HOST = Uri.parse("content://com.galnovex.uap.setting.provider/host/");
		URI_USER = Uri.parse("content://com.galnovex.uap.setting.provider/user/");
		bitmapCache = new HashMap<String, Bitmap>();
	}

	public static boolean containsBitmap(String name) {
		return false;
	}

	public static JSONObject getIP(UMEventArgs eventArgs) {
		JSONObject ret_obj = null;
		try {
			ret_obj = new JSONObject();
			ContentResolver resolver = eventArgs.getUMActivity()
					.getContentResolver();
			// Without an "application" key the lookup falls back to DEFAULT_APP.
			String application = DEFAULT_APP;
			if (eventArgs.containkey("application")) {
				application = eventArgs.getString("application");
			}

			Cursor cursor = resolver.query(URI_HOST, new String[] { "host",
					"port" }, "application=?",
					new String[] { application }, null);
			String host = "";
			String port = "";
			String isHttps = "0";
			// Only the first matching row is read; any further rows for the same application are
			// ignored.
			if (cursor.moveToNext()) {
				host = cursor.getString(0);
				port = cursor.getString(1);
				isHttps = cursor.getString(2);
			}
			cursor.close();
			ret_obj.put("host", host);
			ret_obj.put("port", port);
			ret_obj.put("ishttps", isHttps);

			// The callback runs only after the JSON is complete. An exception before this point
			// skips the callback, and the partly filled object is still returned.
			if (eventArgs.containkey("callback")) {
				eventArgs.put("data", ret_obj.toString());
				RTHelper.execCallBack(eventArgs);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret_obj;
	}

	/**
	 * Unlike the event-based variants, a failure here yields null rather than a partly filled
	 * result.
	 */
	public static SettingInfo getUser(Context context) {
		SettingInfo settingInfo = null;
		UMEncrypt decrypt = UMProtocolManager.getEncryption("des");
		try {
			settingInfo = new SettingInfo();
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(URI_HOST, new String[] { "host",
					"port" }, "application=?",
					new String[] { DEFAULT_APP }, null);
			String host = "";
			String port = "";
			String isHttps = "0";

			if (cursor.moveToNext()) {
				host = cursor.getString(0);
				port = cursor.getString(1);
				isHttps = cursor.getString(2);
			}
			cursor.close();
			settingInfo.setHost(host);
			settingInfo.setPort(port);
			// Only the exact string "1" counts as HTTPS; "0", an empty string or any other text
			// gives false.
			settingInfo.setIsHttps(isHttps.equals("1"));

			cursor = resolver.query(URI_USER, null, null, null, null);
			// Only the first user row is used. With no rows, user and password stay unset in the
			// returned SettingInfo.
			if (cursor.moveToFirst()) {

				settingInfo.setUser(decrypt.decode(cursor.getString(0)));
				settingInfo.setPasswd(decrypt.decode(cursor.getString(1)));
			}
			cursor.close();
			return settingInfo;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Combines two host lookups and the stored user into one object. The "ma" and "agent" key
	 * prefixes keep the two host entries apart.
	 */
	public static JSONObject getSetting(UMEventArgs eventArgs) {
		JSONObject ret_obj = null;
		try {
			ret_obj = new JSONObject();
			ContentResolver resolver = eventArgs.getUMActivity()
					.getContentResolver();
			Cursor cursor = resolver.query(URI_HOST, new String[] { "host",
					"port" }, "application=?",
					new String[] { "uap_ma" }, null);
			String host = "";
			String port = "";
			String isHttps = "0";

			if (cursor.moveToNext()) {
				host = cursor.getString(0);
				port = cursor.getString(1);
				isHttps = cursor.getString(2);
			}
			cursor.close();
			ret_obj.put("mahost", host);
			ret_obj.put("maport", port);
			ret_obj.put("maishttps", isHttps);

			cursor = resolver.query(URI_HOST, new String[] { "host", "port" },
					"application=?",
					new String[] { "uap_agent" }, null);
			// These values are reset so that a missing agent row falls back to defaults instead of
			// repeating the values read for "uap_ma".
			host = "";
			port = "";
			isHttps = "0";

			if (cursor.moveToNext()) {
				host = cursor.getString(0);
				port = cursor.getString(1);
				isHttps = cursor.getString(2);
			}
			cursor.close();
			ret_obj.put("agenthost", host);
			ret_obj.put("agentport", port);
			ret_obj.put("agentishttps", isHttps);

			UMEncrypt decrypt = UMProtocolManager.getEncryption("des");
			cursor = resolver.query(URI_USER, null, null, null, null);
			if (cursor.moveToFirst()) {
				ret_obj.put("user", decrypt.decode(cursor.getString(0)));
				ret_obj.put("password", decrypt.decode(cursor.getString(1)));
				ret_obj.put("nctoken", decrypt.decode(cursor.getString(2)));

				// The offline flag is returned as stored, without decoding.
				ret_obj.put("isoffline", cursor.getString(3));
			}
			cursor.close();

			if (eventArgs.containkey("callback")) {
				eventArgs.put("data", ret_obj.toString());
				RTHelper.execCallBack(eventArgs);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret_obj;
	}

	/**
	 * Returns only the decoded user name and password. With no user row the result is an empty
	 * JSON object.
	 */
	public static JSONObject getUser(UMEventArgs eventArgs) {
		JSONObject ret_obj = null;
		UMEncrypt decrypt = UMProtocolManager.getEncryption("des");

		try {
			ret_obj = new JSONObject();
			ContentResolver resolver = eventArgs.getUMActivity()
					.getContentResolver();

			Cursor cursor = resolver.query(URI_USER, null, null, null, null);
			if (cursor.moveToFirst()) {
				ret_obj.put("user", decrypt.decode(cursor.getString(0)));
				ret_obj.put("password", decrypt.decode(cursor.getString(1)));
			}
			cursor.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret_obj;
	}

	/**
	 * Holds the same name that UAPSettingDb.insertConfigure stores when no application is given.
	 */
	private static final String DEFAULT_APP = "uap_default_application";
	private static HashMap<String, Bitmap> bitmapCache;
}
