package com.blueware.agent.android.tracing;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Runtime target of the agent's traced methods (Activity lifecycle, doInBackground, @Trace):
 * times each call on its thread and logs it.
 */
public final class TraceMachine
{
	static final String TAG = "blueware";
	/**
	 * One stack per thread, so nested traced calls pair up last in, first out.
	 */
	private static final ThreadLocal<Deque<Long>> STARTS = new ThreadLocal<Deque<Long>>()
	{
		@Override
		protected Deque<Long> initialValue()
		{
			return new ArrayDeque<Long>();
		}
	};

	private TraceMachine()
	{
	}

	public static void enterMethod(String name)
	{
		STARTS.get().push(System.nanoTime());
	}

	public static void exitMethod(String name)
	{
		Deque<Long> starts = STARTS.get();
		// An exit with no recorded entry is ignored rather than throwing.
		if (starts.isEmpty())
			return;
		// Nanoseconds to microseconds: 2,500,000 ns logs as 2500us. The name is logged and never
		// matched against the entry.
		long micros = (System.nanoTime() - starts.pop()) / 1000;
		Log.d(TAG, "trace " + name + " " + micros + "us");
	}
}
