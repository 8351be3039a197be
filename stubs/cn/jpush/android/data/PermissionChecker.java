package cn.jpush.android.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

/**
 * Stand-in for a push SDK internal that no registry serves (see README): whether an app a push
 * names is installed, and the state of delivered messages (kept in SharedPreferences
 * "push_entries": message id to "pending" or "handled").
 */
public final class PermissionChecker {
	/** the app packageName is installed, at version versionName when one is given */
	public static boolean check(String packageName, String versionName, Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			return versionName == null || versionName.equals(info.versionName);
		} catch (Exception e) {
			return false;
		}
	}

	public static PushEntry find(Context context, String msgId, String appKey, String url, String rId) {
		String state = entries(context).getString(msgId, null);
		if (state == null)
			return null;
		PushEntry entry = new PushEntry(msgId);
		entry.pending = state.equals("pending");
		entry.handled = state.equals("handled");
		return entry;
	}

	public static void update(Context context, PushEntry entry) {
		entries(context).edit().putString(entry.msgId, entry.handled ? "handled" : entry.pending ? "pending" : "").commit();
	}

	private static SharedPreferences entries(Context context) {
		return context.getSharedPreferences("push_entries", Context.MODE_PRIVATE);
	}
}
