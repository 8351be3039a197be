package com.blueware.agent.compile;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * The InvocationHandler that rewritten tool code calls as handler.invoke(key, null, args); it
 * hands the key and arguments to the agent's dispatcher.
 */
final class DispatcherInvocationHandler implements InvocationHandler
{
	private final RewriterAgent.InvocationDispatcher dispatcher;

	DispatcherInvocationHandler(RewriterAgent.InvocationDispatcher dispatcher)
	{
		this.dispatcher = dispatcher;
	}

	/**
	 * The key is always a String from BytecodeBuilder; the result goes back to the rewritten tool
	 * code.
	 */
	public Object invoke(Object key, Method unused, Object[] args) throws Throwable
	{
		return dispatcher.dispatch((String) key, args);
	}
}
