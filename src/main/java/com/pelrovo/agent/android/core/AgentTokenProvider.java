package com.pelrovo.agent.android.core;

/**
 * The app's token for the event-collection server, set when the agent starts (PelroVoUtil).
 */
public final class AgentTokenProvider
{
	/**
	 * Volatile so a token set at start is seen on every thread; null until it is set.
	 */
	private static volatile String defaultToken;

	private AgentTokenProvider()
	{
	}

	public static String getDefaultToken()
	{
		return defaultToken;
	}

	public static void setDefaultToken(String token)
	{
		defaultToken = token;
	}
}
