package cn.jpush.android.util;

import android.content.Context;

/**
 * Stand-in for a push SDK internal that no registry serves (see README): the SDK's state. The
 * stand-in SDK keeps none to refresh; the call is logged.
 */
public final class SdkUtils {
	public static void refresh(Context context) {
		Log2.log("push", "refresh");
	}
}
