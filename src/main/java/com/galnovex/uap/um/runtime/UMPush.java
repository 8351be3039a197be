/*
 * Configures the push client from event-arg settings, starts its listener service and stores the
 * resulting device id in the app context. registerDevice does this in a fixed order: debug mode
 * and init first, then address, message handler and notification activity, then the service start,
 * then the device-id read.
 */
package com.galnovex.uap.um.runtime;

import android.content.Intent;

import com.galnovex.pushclient.PushServiceManager;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.upush.MsgManager;
import com.galnovex.uap.um.upush.NotificationActivityImple;
import com.galnovex.uap.um.upush.PushServiceListenService;

import org.json.JSONObject;

public class UMPush{
	
	
	/**
	 * Passed to MsgManager together with the activity; when dealNotification is called is decided
	 * there.
	 */
	public interface UMNotificationListener{
		public void dealNotification(String title);
	}

	//<p>注册推送</p>
	//<p>传入由ip(服务器ip)、port(服务器端口)、debugMode(是否启动调试模式)构成的UMEventArgs。</p>
	//<p>设备ID以pushdeviceid保存到应用上下文。</p>
	public static void registerDevice(UMEventArgs eventArgs,UMNotificationListener listiner){
			PushServiceManager.setDebugMode(eventArgs.getBoolean("debugMode", true));
			UMActivity activity = eventArgs.getUMActivity();
			PushServiceManager.init(activity);
			// When ip or port is missing from the args, a built-in host and port 5000 are used.
			PushServiceManager.setAddress(eventArgs.getString("ip", "push.yyuap.com"), eventArgs.getInt("port", 5000));
			// 设置用 来显示在通知栏上面的title
			PushServiceManager.SetNotification.setContentTitle("notification_title");
			// 设置消息到达时的处理类
			PushServiceManager.setInformationManager(new MsgManager(activity,listiner));

			// 设置点击通知栏消息后展现的activity
			PushServiceManager.setNotificationActivity(NotificationActivityImple.class);
			
			// 启动服务
			Intent intent = new Intent(PushServiceListenService.getAction());
			// Setting the package makes the intent explicit; Android rejects implicit intents in
			// startService on current API levels.
			intent.setPackage(activity.getPackageName());
			activity.startService(intent);
			PushServiceManager.getDeviceId();
			
			// The id is stored under pushdeviceid through a fresh args object, so the caller's
			// eventArgs gain no new key.
			UMEventArgs args = new UMEventArgs(activity);
			args.put("pushdeviceid", PushServiceManager.getDeviceId());
			UMCtx.setAppValue(args);
	}

	public static void removeDevice(JSONObject xjson){
	}

}
