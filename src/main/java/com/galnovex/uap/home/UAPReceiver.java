/*
 * Receives system broadcasts and, on each one, starts the enterprise command services through
 * EnterpriseMobileManager, with an extra start on a time tick. A helper scans the running services
 * and starts UAPService only when it is not listed. An inner Runnable polls the command endpoint
 * once a second for one minute.
 */
package com.galnovex.uap.home;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnovex.uap.emm.service.UAPDeviceCallBack;
import com.galnovex.uap.um.service.ServiceProxy;
import com.galnovex.uap.emm.util.EmmUtil;
import com.galnovex.uap.emm.util.EnterpriseMobileManager;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.log.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * UAP Mobile Receiver
 * 该类用于接收Android 平台里面的广播信息，并启动指令服务
 * 
 * **/
public class UAPReceiver extends BroadcastReceiver {
	private long runtime = 30000;
	private long stopTime = 0;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs for every broadcast action with argument 8; a TIME_TICK, which Android sends each
		// minute to receivers registered in code, causes a second call below.
		EnterpriseMobileManager.startCommandServices(context,
				8);
		if (intent.getAction().equals("android.intent.action.TIME_TICK")) {
			EnterpriseMobileManager.startCommandServices(context,
					8);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void checkService(Context context){
		Log.d("uapreceiver", "chekc service.");
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE places no limit on how many running services are returned.
		List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(Integer.MAX_VALUE);
		boolean isActive = false;
		Iterator<ActivityManager.RunningServiceInfo> it= list.iterator();
		while (it.hasNext()){
			ActivityManager.RunningServiceInfo info=it.next();
			// The match is by fully qualified class name, so this string must change if UAPService
			// is renamed or moved.
			if("com.galnovex.uap.home.UAPService".equals(info.service.getClassName())){
				isActive=true;
				break;
			}
		}
		if (!isActive) {
			Log.d("uapreceiver", "start service.");
			context.startService(new Intent(context, UAPService.class));
		}
	}
	

	class MDMTask implements Runnable {
		private Context context = null;
		private long runtime = 1 * 60 * 1000;
		private long stopTime = 0;

		public MDMTask(Context context) {
			this.context = context;
			// The one-minute deadline is fixed at construction, so any delay before run shortens
			// the loop.
			this.stopTime = System.currentTimeMillis() + runtime;
		}
		@Override
		public void run() {
			while (System.currentTimeMillis() < stopTime) {
				Log.d("uapservice.MDMTask", "running." + "");

				if (!Common.isEmpty("")) {
					String host = "";
					host += EmmUtil.getEmmHost(context);
					String url = host + "/mobem/command/action/";
					new ServiceProxy(context).start(url,
							new HashMap<String, String>(), new UAPDeviceCallBack(
									context), false, 180, null);
				}
				try {
					// Waits one second between polls; an interrupt is printed and the loop keeps
					// going until the deadline.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
