package com.pelrovo.agent.android;

/**
 * The pelrovo runtime's marker: the build-time agent rewrites isInstrumented() to return true.
 */
public final class PelrovoAgent
{
	private PelrovoAgent()
	{
	}

	public static boolean isInstrumented()
	{
		// Stays false unless the build-time agent has rewritten this method.
		return false;
	}
}
