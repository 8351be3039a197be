package cn.jpush.android.api;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.Resources2;
import cn.jpush.android.data.PushTask;
import cn.jpush.android.util.Log2;

import java.util.HashMap;

/**
 * Stand-in for a push SDK internal that no registry serves (see README): the SDK's message API as
 * the project's push receiver and download service call it. There is no push server: messages
 * are handled where they arrive and resending is logged.
 */
public final class PushApi {
	public static void process(Context context, String msgId) {
		Log2.log("push", "message " + msgId + " handled");
	}

	public static void resend(Context context, PushTask task) {
		Log2.log("push", "message " + task.msgId + " to resend");
	}

	/**
	 * ids of the SDK's own notification layout and views; the app holds none, so the map is empty
	 * and the download service shows a plain notification
	 */
	public static HashMap<String, Integer> getResourceIds(String type, String[] names) {
		return new HashMap<String, Integer>();
	}

	/** one notification id per message and kind */
	public static int getNotificationId(PushTask task, int kind) {
		return (String.valueOf(task.messageId) + "#" + kind).hashCode();
	}

	/** the task's notification; a tap broadcasts the intent (viaReceiver) or starts it */
	public static Notification buildNotification(Context context, int id, Intent intent, PushTask task,
			boolean persistent, boolean viaReceiver) {
		PendingIntent pending = viaReceiver
				? PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
				: PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return new Notification.Builder(context).setSmallIcon(Resources2.notificationIcon).setContentTitle(task.title)
				.setContentIntent(pending).setOngoing(persistent).setAutoCancel(!persistent).build();
	}
}
