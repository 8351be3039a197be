/*
 * Forwards each arriving push message's title, and only the title, to the listener given with the
 * activity; the content is not passed on.
 */
package com.galnovex.uap.um.upush;

import android.content.Context;

import com.galnovex.pushclient.InformationManager;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.runtime.UMPush;

/**
 * 推送消息到达时的处理类：通知栏消息由推送客户端显示，这里把消息标题交给窗口的监听者（在界面线程上）。
 */
public class MsgManager implements InformationManager {
	private final UMActivity activity;
	private final UMPush.UMNotificationListener listener;

	public MsgManager(UMActivity activity, UMPush.UMNotificationListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void onMessage(Context ctx, final String title, String content) {
		if (listener == null)
			return;
		// Posting through runOnUiThread lets the listener update views whatever thread delivered
		// the message; with no listener the message is dropped.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				listener.dealNotification(title);
			}
		});
	}
}
