package com.galnovex.sns.im.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The IM's service, started at a login and stopped at a logout (YYIMChatManager): while the user
 * is logged in it keeps the app's process among those the system keeps running, and the system
 * starts it again after it had to end the process.
 */
public class YYIMService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY: after ending the process, the system recreates the service and calls this
		// again with a null intent.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
