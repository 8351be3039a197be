package com.galnovex.sns.im.log;

import android.util.Log;

/**
 * IM日志工具
 * <p>
 * Writes to android.util.Log under the tag given (or "YYIM"). config sets the lowest priority
 * written and which context (thread, calling class and line, calling method) is put before each
 * message.
 */
public class YYIMLogger {

	private static final String DEFAULT_TAG = "YYIM";

	private static int priority = Log.DEBUG;
	private static boolean logThreadInfo = false;
	private static boolean logCallerInfo = false;
	private static boolean logMethodInfo = false;

	/**
	 * Settings are static and shared by every caller in the process, and they apply to every later
	 * call. Nothing here is synchronized.
	 */
	public static void config(int priority, boolean logThreadInfo, boolean logCallerInfo, boolean logMethodInfo) {
		YYIMLogger.priority = priority;
		YYIMLogger.logThreadInfo = logThreadInfo;
		YYIMLogger.logCallerInfo = logCallerInfo;
		YYIMLogger.logMethodInfo = logMethodInfo;
	}

	public static void v(Object msg) {
		log(Log.VERBOSE, DEFAULT_TAG, msg, null);
	}

	public static void v(String tag, Object msg) {
		log(Log.VERBOSE, tag, msg, null);
	}

	public static void d(Object msg) {
		log(Log.DEBUG, DEFAULT_TAG, msg, null);
	}

	public static void d(String tag, Object msg) {
		log(Log.DEBUG, tag, msg, null);
	}

	public static void d(String tag, String msg, Throwable tr) {
		log(Log.DEBUG, tag, msg, tr);
	}

	public static void e(String tag, Object msg) {
		log(Log.ERROR, tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		log(Log.ERROR, tag, msg, tr);
	}

	private static void log(int level, String tag, Object msg, Throwable tr) {
		// Android priorities rise from VERBOSE to ERROR. With the default of DEBUG, only verbose
		// calls are dropped.
		if (level < priority) {
			return;
		}
		// A Throwable given as the message is logged with its stack trace.
		if (tr == null && msg instanceof Throwable) {
			tr = (Throwable) msg;
			msg = tr.getMessage();
		}
		// A null msg, or a Throwable with no message, is written as "null". The prefix is empty
		// unless config turned some context on.
		String text = context() + msg;
		if (tr != null) {
			text += '\n' + Log.getStackTraceString(tr);
		}
		// A null tag falls back to "YYIM", so every call has a tag.
		Log.println(level, tag == null ? DEFAULT_TAG : tag, text);
	}

	/** [thread] class:line method() before the message, as configured. */
	private static String context() {
		StringBuilder sb = new StringBuilder();
		if (logThreadInfo) {
			sb.append('[').append(Thread.currentThread().getName()).append("] ");
		}
		if (logCallerInfo || logMethodInfo) {
			StackTraceElement caller = null;
			// The trace starts inside Thread and the VM, then this class. The first frame outside
			// all of them is the code that called the logger.
			for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
				String className = element.getClassName();
				if (!className.equals(YYIMLogger.class.getName()) && !className.startsWith("java.lang.Thread")
						&& !className.startsWith("dalvik.")) {
					caller = element;
					break;
				}
			}
			// When no such frame is found, only the thread part, if configured, is put before the
			// message.
			if (caller != null) {
				if (logCallerInfo) {
					sb.append(caller.getFileName()).append(':').append(caller.getLineNumber()).append(' ');
				}
				if (logMethodInfo) {
					sb.append(caller.getMethodName()).append("() ");
				}
			}
		}
		return sb.toString();
	}
}
