package cn.jpush.android.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.jpush.android.data.PushTask;

import java.io.File;

/**
 * Stand-in for a push SDK internal that no registry serves (see README): the checks and intents
 * around push notifications, over the platform's package and notification services.
 */
public final class PushNotifications {
	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** the app named by a push is installed */
	public static boolean isRegistered(Context context, String packageName, String appKey) {
		return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
	}

	/** notifications may be shown */
	public static boolean canProceed(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return nm != null && nm.areNotificationsEnabled();
	}

	/** a receiver for the action exists (in this app only, when ownOnly) */
	public static boolean hasReceiver(Context context, String action, boolean ownOnly) {
		Intent intent = new Intent(action);
		if (ownOnly)
			intent.setPackage(context.getPackageName());
		return !context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty();
	}

	public static void onReceiverMissing(Context context) {
		Log2.log("push", "no receiver for push messages in " + context.getPackageName());
	}

	/** opens the app at its start screen with the task */
	public static Intent createIntent(Context context, PushTask task, boolean fromReceiver) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null)
			intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("task", task);
		return intent;
	}

	/** a silently downloaded package is offered for installation */
	public static void handleSilentDownload(Context context, PushTask task) {
		if (task.getFilePath() != null)
			installApk(context, task.getFilePath());
	}

	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
