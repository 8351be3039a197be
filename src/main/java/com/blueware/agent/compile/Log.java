package com.blueware.agent.compile;

/**
 * The agent's log: ConsoleLog or FileLog, chosen from the agent's options.
 */
public interface Log
{
	void debug(String message);

	void info(String message);

	void warning(String message);

	/**
	 * Each severity has a plain form and one that carries the cause.
	 */
	void warning(String message, Throwable t);

	void error(String message);

	void error(String message, Throwable t);
}
