package com.blueware.agent.android.instrumentation;

import android.util.Log;

import java.net.URLConnection;

/**
 * Runtime target of the agent's wrapped URL.openConnection() calls: records each connection.
 */
public final class URLConnectionInstrumentation
{
	private URLConnectionInstrumentation()
	{
	}

	/**
	 * Returns its argument unchanged, so the call site keeps its connection; null passes through
	 * without a log line.
	 */
	public static URLConnection openConnection(URLConnection connection)
	{
		if (connection != null)
			Log.d("blueware", "connection " + connection.getURL());
		return connection;
	}
}
