/*
 * Returns a device identifier from the first usable source: the telephony device ID (prefixed with
 * the hardware serial above API level 8), then the secure Android ID, then a random UUID that is
 * created once and kept in private preferences so later calls return the same value.
 */
package com.galnovex.uap.emm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 *
 *设备ID工厂
 *
 */
public class DeviceAndroidIdFactory {

	protected static final String PREFS_FILE = "dsl_device_id";
	protected static final String PREFS_DEVICE_ID = "dsl_device_id";

	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, androidId;
		tmDevice = tm.getDeviceId();
		if (TextUtils.isEmpty(tmDevice)) {

			androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
			// An empty Android ID, or one equal to this fixed value, is rejected, and the stored
			// or new UUID is used instead.
			if (TextUtils.isEmpty(androidId) || androidId.equals("9774d56d682e549c")) {
				final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
				String id = prefs.getString(PREFS_DEVICE_ID, null);
				if (TextUtils.isEmpty(id)) {
					id = UUID.randomUUID().toString();
					// commit() writes synchronously, so the UUID is saved before it is returned.
					prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
				}
				return id;
			} else {
				return androidId;
			}
		} else {
			if (android.os.Build.VERSION.SDK_INT > 8) {
				return android.os.Build.SERIAL + tmDevice;
			} else {
				return tmDevice;
			}
		}
	}
}
