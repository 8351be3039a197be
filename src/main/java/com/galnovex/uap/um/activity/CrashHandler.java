/*
 * init records the previous default handler and installs this one in its place. On a crash, it
 * first tries to write a report file, then always forwards to the recorded handler, or only logs
 * if there was none. A failure while writing the report never blocks the forwarding.
 */
package com.galnovex.uap.um.activity;

import android.content.Context;
import android.os.Build;

import com.galnovex.uap.um.log.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught-exception handler of the app: writes each crash (time, thread, device, stack
 * trace) to files/crash/crash-yyyyMMdd-HHmmss.log and then hands the exception on to the
 * handler that was the default before init.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// Prefers the application context so the handler holds no activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Guards against a second init, which would record this handler as its own predecessor and
		// forward to itself without end.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Catching Throwable keeps any failure while writing from skipping the forwarding below.
		try {
			writeLog(thread, ex);
		} catch (Throwable t) {
			Log.e(TAG, "crash log not written", t);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		}
	}

	private void writeLog(Thread thread, Throwable ex) throws Exception {
		File dir = new File(mContext.getFilesDir(), "crash");
		if (!dir.exists() && !dir.mkdirs())
			return;
		Date now = new Date();
		// Names resolve to the second; two crashes in one second share a file, and the writer
		// appends.
		String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now) + ".log";
		PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, name), true));
		try {
			pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
			pw.println("thread: " + thread.getName());
			pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android "
					+ Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
			ex.printStackTrace(pw);
		} finally {
			pw.close();
		}
		Log.e(TAG, "crash logged to " + name, ex);
	}
}
