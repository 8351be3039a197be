package com.blueware.agent.compile;

/**
 * A command of the agent's command line (java -jar agent.jar NAME ARGS...), see CommandRegistry.
 */
interface Command
{
	/** Runs with the arguments after the name; returns the process exit code. */
	int run(Log log, String[] args) throws Exception;
}
