package com.blueware.agent.android;

/**
 * The runtime agent's marker: the build-time agent rewrites isInstrumented() to return true and
 * getBuildId() to return the id of the build that instrumented the app.
 */
public final class BlueWareAgent
{
	/**
	 * Only static members; the class is never instantiated.
	 */
	private BlueWareAgent()
	{
	}

	public static boolean isInstrumented()
	{
		// Returns false unless the build-time agent has rewritten this body.
		return false;
	}

	public static String getBuildId()
	{
		return "";
	}
}
