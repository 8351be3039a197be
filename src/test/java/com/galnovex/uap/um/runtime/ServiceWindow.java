package com.galnovex.uap.um.runtime;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.TestWindowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The test window with actions that scripts name as callbacks: each call is kept as
 * "name" plus its arguments.
 */
public class ServiceWindow extends TestWindowActivity {
	public final List<String> calls = new ArrayList<String>();
	public final List<UMEventArgs> callArgs = new ArrayList<UMEventArgs>();

	public void actionDone(View sender, UMEventArgs e) {
		record("done", e);
	}

	public void actionFailed(View sender, UMEventArgs e) {
		record("failed", e);
	}

	public void actionProgress(View sender, UMEventArgs e) {
		record("progress", e);
	}

	private void record(String name, UMEventArgs e) {
		calls.add(name);
		UMEventArgs copy = new UMEventArgs(this);
		for (String k : e.keySet())
			copy.put(k, e.get(k));
		callArgs.add(copy);
	}

	public UMEventArgs last(String name) {
		for (int i = calls.size() - 1; i >= 0; i--)
			if (calls.get(i).equals(name))
				return callArgs.get(i);
		return null;
	}

	/** points the runtime's server setting at 127.0.0.1:port */
	public static void useServer(Context ctx, int port) {
		ctx.getSharedPreferences("umservice_configure", Context.MODE_PRIVATE).edit()
				.putString("HOST", "127.0.0.1").putString("PORT", String.valueOf(port)).commit();
	}

	/** runs the main looper until the condition holds (work on other threads posts back to it) */
	public static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}
}
