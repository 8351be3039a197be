package com.galnovex.uap.jpush;

import android.content.Context;
import android.telephony.TelephonyManager;

/** Push helpers. */
public class JpushUtil {

	/** the device's IMEI, "" where the system does not give it to the app */
	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			// Without the phone-state permission getDeviceId throws rather than returning null,
			// and both cases give an empty string.
			return "";
		}
	}
}
