package com.pelrovo.agent.android.core.utils.logs;

/**
 * Gives the event agent's log.
 */
public final class AgentLogManager
{
	/**
	 * One log shared by the whole agent; AgentLog keeps no state.
	 */
	private static final AgentLog LOG = new AgentLog();

	private AgentLogManager()
	{
	}

	public static AgentLog getAgentLog()
	{
		return LOG;
	}
}
