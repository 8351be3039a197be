package cn.jpush.android.util;

import android.content.Context;

/**
 * Stand-in for a push SDK internal that no registry serves (see README): the SDK's settings. The
 * stand-in SDK has no settings of its own to reload; the call is logged.
 */
public final class ConfigHelper {
	public static void reload(Context context) {
		Log2.log("push", "reload settings");
	}
}
