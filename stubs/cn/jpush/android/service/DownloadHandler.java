package cn.jpush.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jpush.android.util.Log2;

/**
 * Stand-in for a push SDK internal that no registry serves (see README): DownloadService's
 * handler on the main thread; message 0 (no external storage for the download) is logged.
 */
final class DownloadHandler extends Handler {
	DownloadHandler(DownloadService service, Context context) {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0)
			Log2.log("push", "no external storage for the download");
	}
}
