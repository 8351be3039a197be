package cn.jpush.android.service;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for a push SDK internal that no registry serves (see README): DownloadService's
 * handler for work on the main thread; the project's files post nothing to it.
 */
final class UiHandler extends Handler {
	UiHandler(DownloadService service) {
		super(Looper.getMainLooper());
	}
}
