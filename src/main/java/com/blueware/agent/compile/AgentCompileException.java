/*
 * Checked exception that carries only a message, for failures in the compile-time agent.
 */
package com.blueware.agent.compile;

final class AgentCompileException extends Exception
{
	private static final long serialVersionUID = 1L;

	public AgentCompileException(String message)
	{
		super(message);
	}
}
