package com.blueware.agent.compile;

import com.blueware.objectweb.asm.commons.Method;

import java.util.HashMap;

/**
 * Matches every method named executeDx, whatever its descriptor (it changed between versions of
 * the Android Gradle builder), to the ExecuteDxTransformer.
 */
@SuppressWarnings("serial")
final class ExecuteDxHandlers extends HashMap<Method, MethodTransformer>
{
	final Log log;
	private final MethodTransformer transformer = new ExecuteDxTransformer(this);

	ExecuteDxHandlers(Log log)
	{
		this.log = log;
	}

	/**
	 * Only get matches, by name alone; the map itself stays empty.
	 */
	@Override
	public MethodTransformer get(Object key)
	{
		return key instanceof Method && "executeDx".equals(((Method) key).getName()) ? transformer : null;
	}
}
