package com.galnovex.uap.um.log;

import android.app.Activity;
import android.view.View;

import com.galnovex.uap.um.base.UMEventArgs;

/**
 * 运行时跟踪日志：按类别（Action、JS、生命周期、请求、服务、耗时）输出。
 */
public class ULog {
	private static final String ACTION = "UM.ACTION";
	private static final String JS = "UM.JS";
	private static final String LC = "UM.LC";
	private static final String REQUEST = "UM.REQUEST";
	private static final String SERVICE = "UM.SERVICE";
	private static final String TIME = "UM.TIME";

	public static boolean isLogable() {
		return Log.enabled;
	}

	public static void logAction(String action, View sender, UMEventArgs args) {
		String id = sender == null ? "" : String.valueOf(sender.getId());
		Log.d(ACTION, action + " sender=" + id + " args=" + (args == null ? "{}" : args.toJSONObject().toString()));
	}

	public static void logJS(String js) {
		Log.d(JS, js);
	}

	public static void logJSDebug(String js) {
		Log.d(JS, "[debug] " + js);
	}

	public static void logJS_D(String js) {
		Log.d(JS, js);
	}

	public static void logLC(String event, Activity act) {
		Log.d(LC, act.getClass().getName() + "." + event);
	}

	public static void logRequest(String request) {
		Log.d(REQUEST, request);
	}

	public static void logService(String service, UMEventArgs args) {
		Log.d(SERVICE, service + " args=" + (args == null ? "{}" : args.toJSONObject().toString()));
	}

	/** 输出从 start（毫秒）至今的耗时 */
	public static void time(String what, long start) {
		Log.d(TIME, what + " " + (System.currentTimeMillis() - start) + "ms");
	}
}
