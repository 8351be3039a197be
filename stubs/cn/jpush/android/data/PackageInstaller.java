package cn.jpush.android.data;

import android.content.Context;

/**
 * Stand-in for a push SDK internal that no registry serves (see README): which pushed message
 * installed which package (SharedPreferences "push_packages": package name to message id and tag).
 */
public final class PackageInstaller {
	public static String getRecord(Context context, String packageName) {
		return context.getSharedPreferences("push_packages", Context.MODE_PRIVATE).getString(packageName, null);
	}

	public static void recordPackage(Context context, PushTask task, String packageName, String tag) {
		context.getSharedPreferences("push_packages", Context.MODE_PRIVATE).edit()
				.putString(packageName, task.msgId + "," + tag).commit();
	}
}
