package com.blueware.agent.android.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers of the runtime agent.
 */
public final class StreamUtils
{
	private StreamUtils()
	{
	}

	/** Closes quietly; null is fine. */
	public static void close(Closeable closeable)
	{
		if (closeable == null)
			return;
		try
		{
			// Only IOException is swallowed; a RuntimeException from close still propagates.
			closeable.close();
		}
		catch (IOException ignored)
		{
			// nothing to do on a failed close
		}
	}
}
