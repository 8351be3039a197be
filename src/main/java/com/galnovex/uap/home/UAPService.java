/*
 * Keeps a poll loop on the main-thread Handler. Creation schedules a task that, when a host is
 * configured, sends a request to the command-action endpoint and reposts itself every three
 * seconds. Destruction clears the Handler to end the loop.
 */
package com.galnovex.uap.home;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.galnovex.uap.emm.service.UAPDeviceCallBack;
import com.galnovex.uap.um.service.ServiceProxy;
import com.galnovex.uap.emm.util.EmmUtil;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.service.ServiceRuntime;

import java.util.HashMap;

public class UAPService extends Service {
	Handler mHander = new Handler();
	@Override
	public void onCreate() {
		Log.d("UAPSerivce", "startCommand∂");
		// Only onCreate schedules the loop, so repeated startService calls do not start extra
		// loops; the first run comes one second later.
		mHander.postDelayed(new MDMTask(UAPService.this), 1 * 1000);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A null token removes every pending callback, which breaks the repost chain in MDMTask.
		mHander.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	

	@Override
	public IBinder onBind(Intent arg0) {
		return new MyBinder();
	}

	class MyBinder extends Binder {
		UAPService getService() {
			return UAPService.this;
		}
	}
	
	class MDMTask implements Runnable {
		private Context context = null;
		
		public MDMTask(Context context) {
			this.context = context;
		}
		
		@Override
		public void run() {
			Log.d("uapservice.MDMTask", "running.");
			String host = ServiceRuntime.getHostEx(context);
			if (!Common.isEmpty(host)) {
				String url = host + "/mobem/command/action/";
				url +=EmmUtil.getEmmHost(context);
				new ServiceProxy(context).start(url,
						new HashMap<String, String>(), new UAPDeviceCallBack(
								context), false, 180, null);
			}
			// Reposts even when the host is empty, so polling resumes once a host becomes
			// available.
			mHander.postDelayed(this, 3*1000);
		}
		
	}

}
