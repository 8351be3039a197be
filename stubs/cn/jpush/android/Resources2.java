package cn.jpush.android;

import android.content.Context;

/**
 * Stand-in for a push SDK internal that no registry serves (see README): the push switch and the
 * notification icon that the project's push receiver and download service read. Push is on for
 * every app context; the icon is the platform's chat notification icon.
 */
public final class Resources2 {
	public static int notificationIcon = android.R.drawable.stat_notify_chat;

	public static boolean isEnabled(Context context) {
		return context != null;
	}
}
