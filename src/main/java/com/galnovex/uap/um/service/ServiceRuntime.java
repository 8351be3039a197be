/*
 * Builds the server base URL and hands JSON requests to ServiceProxy. getHostEx reads "HOST" and
 * "PORT" from the "umservice_configure" preferences and falls back to SettingHelper's SettingInfo
 * when no host is saved. It picks the scheme from the https flag held in ApplicationContext.
 * callHttpRequest joins relative actions onto that base, packs the payload into a parameter map
 * and starts ServiceProxy, turning any setup failure into callback.error with code "9999".
 */
package com.galnovex.uap.um.service;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.log.ULog;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ServiceRuntime {
	private static final Uri hosturi = Uri
			.parse("content://com.galnovex.uap.setting.provider/host/");

	/**
	 * Reads the lowercase "host" key, not the "HOST" key used by getHostEx, and returns it
	 * unchanged with no scheme or port added; an empty value yields a fixed default URL.
	 */
	public static String getHost(Context context) {
		String host = context.getSharedPreferences("umservice_configure", context.MODE_PRIVATE).getString("host", "");
		if ("".equals(host)) {
			return "http://10.11.98.93:8080/";
		}
		String port= context.getSharedPreferences("umservice_configure", context.MODE_PRIVATE).getString("port", "80");
		return host;
	}

	private static String getHostEx(Context context, boolean ae)throws UMServiceException {
		String host = "";
		String port = "";
		host = context.getSharedPreferences("umservice_configure", context.MODE_PRIVATE).getString("HOST", "");
		if (Common.isEmpty(host)) {
			SettingInfo setting = SettingHelper.getSetting(context);

			if (setting != null) {
				host = setting.getHost();
				port = setting.getPort();
				// The setting's https flag is stored in ApplicationContext and read below; when
				// the host comes from preferences, the flag keeps whatever was last set.
				ApplicationContext.setHttps(setting.isHttps());
			}
		} else {
			if (ae)
				port = context.getSharedPreferences("umservice_configure", context.MODE_PRIVATE).getString("PORT","");
			else
				port = context.getSharedPreferences("umservice_configure", context.MODE_PRIVATE).getString("PORT","80");
			ApplicationContext.getCurrent(context).setMASsotoken("");
		}
		
		if (Common.isEmpty(host)){
			if (ae)
				throw new UMServiceException("请设置服务器地址");
			else
				return "";
		}
		if (Common.isEmpty(port)){
			if (ae)
				throw new UMServiceException("请设置服务器端口");
			else
				port = "80";
			}
		if (ApplicationContext.getHttps())
			return "https://" + host + ":" + port + "/";
		else
			return "http://" + host + ":" + port + "/";
	}
	public static String getHostEx(Context context) {
		try {
			return getHostEx(context,false);
		} catch (UMServiceException e) {
			return "";
		}
		
	}

	public static String callHttpRequest(Activity act, String action,
			JSONObject payload, String tp, boolean sync,
			ServiceCallback callback, int timeOut) {
		boolean isUM =false;
		if(act instanceof UMActivity)
		{
			isUM =true;
		}
		JSONObject paramJSON = payload ==null?new JSONObject():payload;
		HashMap param = new HashMap();
		String url = "";
		try {
			if(!action.startsWith("http"))
				url =getHostEx(act,true) + action;
			else
				url = action;

			param.put("tp", tp);
			if (paramJSON.has("mauploadpath")) {
				param.put("mauploadpath", paramJSON.getString("mauploadpath"));
			}
			param.put("data", paramJSON.toString());

			if (ULog.isLogable()) {
				ULog.logRequest("url : " + url);

				Iterator it = paramJSON.keys();
				while (it.hasNext()) {
					String key = it.next().toString();
					ULog.logRequest(key + " : " + paramJSON.optString(key));
				}
			}
			// Only a UMActivity is passed as the last argument to ServiceProxy.start; other
			// activities pass null.
			if(isUM)
			 {
				 new ServiceProxy(act).start(url, param, callback, sync, timeOut, (UMActivity) act);
			 }
			 else 
			 {
				 new ServiceProxy(act).start(url, param, callback, sync,timeOut,null);
			 }
		} catch (Exception e) {
			Log.w("UMService.callAction", url + "(" + (sync ? "sync" : "async")
					+ ")");
			Log.w("UMService.callAction", param.toString());
			Log.w("UMService.callAction", e.getMessage());
			callback.error("9999", e.getMessage());
			return "error";
		}
		return "success";
	}
}
