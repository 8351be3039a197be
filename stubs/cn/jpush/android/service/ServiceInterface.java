package cn.jpush.android.service;

import android.content.Context;

import cn.jpush.android.data.PushTask;
import cn.jpush.android.util.Log2;

/**
 * Stand-in for a push SDK internal that no registry serves (see README): the calls into the SDK's
 * connection service. There is no push server to wake, report to or fetch from: each call is
 * logged, and a task to start goes back into DownloadService's queue.
 */
final class ServiceInterface {
	static void wakeUp(Context context) {
		Log2.log("push", "wake up");
	}

	static void wakeUpDelayed(Context context, int delayMs) {
		Log2.log("push", "wake up in " + delayMs + " ms");
	}

	static void reportPackage(Context context, PackageReport report) {
		Log2.log("push", "report " + report);
	}

	static void reportStatus(String msgId, int status, Context context) {
		Log2.log("push", "message " + msgId + " status " + status);
	}

	static void reportAction(String messageId, int action, Context context) {
		Log2.log("push", "message " + messageId + " action " + action);
	}

	static boolean isMuted(Context context) {
		return false;
	}

	static void onConnected(Context context) {
		Log2.log("push", "network connected");
	}

	static void onDisconnected(Context context) {
		Log2.log("push", "network disconnected");
	}

	static void startTask(Context context, PushTask task) {
		DownloadService.pendingTasks.offer(task);
	}
}
