package com.blueware.agent.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers of the agent.
 */
public final class Streams
{
	private Streams()
	{
	}

	/** Copies everything from in to out, flushing out after each block; returns the count. */
	public static long copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];
		long total = 0;
		int n;
		// read returns 0 only for a zero-length buffer, so the loop ends only at -1.
		while ((n = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, n);
			// A flush per 8 KB block lets a buffered out pass data on as it arrives.
			out.flush();
			total += n;
		}
		return total;
	}

	/** Reads a whole stream. */
	public static byte[] slurp(InputStream in) throws IOException
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}
}
