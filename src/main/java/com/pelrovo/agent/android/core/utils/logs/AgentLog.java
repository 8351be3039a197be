package com.pelrovo.agent.android.core.utils.logs;

import android.util.Log;

/**
 * The event agent's log, on the Android log under the tag "pelrovo".
 */
public class AgentLog
{
	/**
	 * Every agent message uses this one tag, so filtering the log on it shows them all.
	 */
	static final String TAG = "pelrovo";

	public void debug(String message)
	{
		Log.d(TAG, message);
	}

	public void error(String message)
	{
		Log.e(TAG, message);
	}

	public void error(String message, Throwable t)
	{
		Log.e(TAG, message, t);
	}
}
