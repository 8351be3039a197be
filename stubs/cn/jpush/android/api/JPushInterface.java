package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the JPush Android client (not the vendor's; no registry serves it): it keeps
 * what the app hands it (debug mode, its start, the screen in front, the device's tags) and
 * connects to no push server.
 */
public class JPushInterface {
	private static boolean debug;
	private static Context started;
	private static Context resumed;
	private static Set<String> tags = Collections.emptySet();

	public static void setDebugMode(boolean on) {
		debug = on;
	}

	public static void init(Context context) {
		// Only stores the context; real JPush starts its service here.
		started = context.getApplicationContext();
	}

	public static void onResume(Context context) {
		resumed = context;
	}

	public static void onPause(Context context) {
		if (resumed == context)
			resumed = null;
	}

	public static void setTags(Context context, Set<String> newTags) {
		tags = new HashSet<String>(newTags);
	}
}
