package com.galnovex.uap.um.log;

/**
 * 运行时日志：android.util.Log 的开关式封装，关闭后不输出任何日志。
 */
public class Log {
	private static final String DEFAULT_TAG = "UM";
	public static boolean enabled = true;

	public static void d(String tag, String msg) {
		if (enabled) android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		i(DEFAULT_TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (enabled) android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		if (enabled) android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (enabled) android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (enabled) android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (enabled) android.util.Log.e(tag, String.valueOf(msg), tr);
	}
}
