package com.blueware.agent.compile;

import com.blueware.objectweb.asm.commons.Method;

import java.util.HashMap;

/**
 * Matches the methods named by the agent option "disable.method" (any descriptor) to the
 * DisabledFlagTransformer: while they run, classes are not instrumented.
 */
@SuppressWarnings("serial")
final class DisabledFlagHandlers extends HashMap<Method, MethodTransformer>
{
	private final String methodName;
	private final MethodTransformer transformer = new DisabledFlagTransformer();

	DisabledFlagHandlers(String methodName)
	{
		this.methodName = methodName;
	}

	/**
	 * Only get matches, by name alone; the map stays empty, so containsKey and iteration see
	 * nothing.
	 */
	@Override
	public MethodTransformer get(Object key)
	{
		return key instanceof Method && ((Method) key).getName().equals(methodName) ? transformer : null;
	}
}
