package com.blueware.agent.compile;

/**
 * Thrown by a visitor when the build must not go on (instrumentBytes rethrows it and the
 * dispatcher stops the tool). Unchecked, and no AbortInstrumentationException.
 */
public class HaltBuildException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so visitor methods, which declare no checked exceptions, can throw it.
	 */
	public HaltBuildException(String message)
	{
		super(message);
	}
}
