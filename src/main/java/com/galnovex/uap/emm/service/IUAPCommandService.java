package com.galnovex.uap.emm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.galnovex.uap.emm.util.EmmUtil;
import com.galnovex.uap.um.service.ServiceProxy;

import java.util.HashMap;

/**
 * Polls the EMM server for the device's commands (EMM host + /mobem/command/action/, form field
 * deviceid) every "selp" seconds while the EMM user is registered, and hands each reply to
 * UAPDeviceCallBack. Started by EnterpriseMobileManager.startCommandServices (action
 * android.intent.action.IUAPCommandService).
 */
public class IUAPCommandService extends Service {
	private final Handler handler = new Handler();
	private long pause = 8;

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			if (EmmUtil.couldGetCommand(IUAPCommandService.this)) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("deviceid", EmmUtil.devicesIdString(IUAPCommandService.this));
				new ServiceProxy(IUAPCommandService.this).start(EmmUtil.getEmmHost(IUAPCommandService.this)
						+ "/mobem/command/action/", params, new UAPDeviceCallBack(IUAPCommandService.this), false, 180, null);
			}
			handler.postDelayed(this, pause * 1000);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null)
			pause = Math.max(1, intent.getLongExtra(EmmUtil.SLEEPSTR, pause));
		handler.removeCallbacks(poll);
		handler.post(poll);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(poll);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
