/*
 * Ties the push client's connection to this service's lifetime: starting connects and registers,
 * destroying disconnects.
 */
package com.galnovex.uap.um.upush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galnovex.pushclient.PushServiceManager;

/**
 * 推送监听服务：启动时让推送客户端连接服务器并注册本设备，停止时断开。
 */
public class PushServiceListenService extends Service {

	/** 启动本服务的 intent action（清单中的 intent-filter） */
	public static String getAction() {
		// The action string is the class's full name.
		return PushServiceListenService.class.getName();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PushServiceManager.start();
		// START_STICKY has the system recreate a killed service, so onStartCommand runs again and
		// reconnects.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		PushServiceManager.stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
