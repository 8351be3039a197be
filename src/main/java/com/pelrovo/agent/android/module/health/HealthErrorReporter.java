package com.pelrovo.agent.android.module.health;

import com.pelrovo.agent.android.core.utils.logs.AgentLogManager;

/**
 * Reports the event agent's own failures (which never reach the app) to its log.
 */
public final class HealthErrorReporter
{
	private HealthErrorReporter()
	{
	}

	public static void error(Throwable t, String message)
	{
		// The message and the throwable's text go on one line, and the stack trace follows.
		AgentLogManager.getAgentLog().error("PelroVoEvent error: " + message + " " + t, t);
	}
}
