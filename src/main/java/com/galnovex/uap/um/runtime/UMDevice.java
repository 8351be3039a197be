package com.galnovex.uap.um.runtime;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device functions for scripts and controls: device identity (getDeviceInfo), phone calls
 * and mail. The static shake state below is read by the shake listener UMDevice$1.
 */
public class UMDevice {
	private static final String TAG = "UMDevice";

	/** time of the last accelerometer reading the shake listener handled */
	static long lastUpdateTime = 0;
	/** whether a shake may fire now; false while its sound plays */
	static boolean allowShake = false;
	/** arguments of the registered shake: callback, vibrarte */
	static UMEventArgs newArgs;
	/** vibration pattern of one shake pulse: no delay, 100 ms on */
	static final long[] PATTERN = { 0, 100 };

	/**
	 * deviceid (Android id), imei (the telephony device id when the app may read it, else the
	 * Android id), wfaddress (Wi-Fi MAC) and ssid (without quotes); "" when unknown.
	 */
	public static JSONObject getDeviceInfo(Context ctx) {
		String deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (deviceId == null)
			deviceId = "";
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
				imei = tm.getDeviceId();
		} catch (RuntimeException e) {
			// no READ_PHONE_STATE or no telephony: the Android id stands in
		}
		String mac = "";
		String ssid = "";
		WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm == null ? null : wm.getConnectionInfo();
		if (wi != null) {
			mac = wi.getMacAddress() == null ? "" : wi.getMacAddress();
			ssid = wi.getSSID() == null ? "" : wi.getSSID();
			if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
				ssid = ssid.substring(1, ssid.length() - 1);
		}
		JSONObject info = new JSONObject();
		try {
			info.put("deviceid", deviceId);
			info.put("wfaddress", mac);
			info.put("ssid", ssid);
			info.put("imei", imei == null || imei.length() == 0 ? deviceId : imei);
		} catch (JSONException e) {
			// keys and values are plain strings
		}
		return info;
	}

	/**
	 * Phones args.tel. With dial "dial" (or "true") the dialer opens with the number; otherwise
	 * the call is placed, falling back to the dialer when the app may not call.
	 */
	public static void callPhone(UMEventArgs args) {
		UMActivity act = args.getUMActivity();
		String tel = args.getString("tel", "").trim();
		if (act == null || tel.length() == 0)
			return;
		String dial = args.getString("dial", "");
		Uri uri = Uri.parse("tel:" + tel);
		if ("dial".equalsIgnoreCase(dial) || "true".equalsIgnoreCase(dial)) {
			start(act, new Intent(Intent.ACTION_DIAL, uri));
			return;
		}
		try {
			act.startActivity(new Intent(Intent.ACTION_CALL, uri));
		} catch (SecurityException e) {
			start(act, new Intent(Intent.ACTION_DIAL, uri));
		}
	}

	/** Opens the mail app addressed to args.receive with args.content as the text. */
	public static void sendMail(UMEventArgs args) {
		UMActivity act = args.getUMActivity();
		if (act == null)
			return;
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + args.getString("receive", "")));
		intent.putExtra(Intent.EXTRA_TEXT, args.getString("content", ""));
		start(act, intent);
	}

	private static void start(UMActivity act, Intent intent) {
		try {
			act.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "no app for " + intent.getAction() + " " + intent.getData());
		}
	}
}
