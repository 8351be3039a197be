package cn.jpush.android.util;

import android.util.Log;

/**
 * Stand-in for a push SDK internal that no registry serves (see README): its log. The project's
 * push files call the levels without a message (their texts are hidden), so those have nothing to
 * write; log(tag, message) writes to the Android log.
 */
public final class Log2 {
	public static void debug() {}
	public static void info() {}
	public static void warn() {}
	public static void error() {}
	public static void verbose() {}
	public static void e() {}
	public static void i() {}
	public static void logError() {}
	public static void logException() {}

	public static void log(String tag, String message) {
		Log.i(tag, message);
	}
}
