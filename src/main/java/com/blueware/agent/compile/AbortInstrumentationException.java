/*
 * Unchecked signal a visitor throws to stop instrumenting the current class; instrumentBytes turns
 * it into a null result.
 */
package com.blueware.agent.compile;

final class AbortInstrumentationException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
}
