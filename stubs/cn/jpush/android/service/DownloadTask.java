package cn.jpush.android.service;

import android.os.Bundle;

import cn.jpush.android.data.PushTask;

/**
 * Stand-in for a push SDK internal that no registry serves (see README): the download of a
 * pushed task's payload. The stand-in SDK receives no payload addresses, so a task has nothing to
 * fetch and stays in DownloadService's queue. Result 1 is an interrupted download, which may be
 * retried; other results are final.
 */
final class DownloadTask {
	static boolean networkConnected = true;

	final PushTask task;

	DownloadTask(DownloadService service, PushTask task, Bundle state, DownloadListener2 listener, int retryDelayMs) {
		this.task = task;
	}

	static boolean canRetry(int result) {
		return result == 1;
	}
}
