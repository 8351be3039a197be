/*
 * Maps processClass(String, byte[]) returning boolean to ProcessClassTransformer, and holds the
 * log that the transformer's visitors write to.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.commons.Method;

import java.util.HashMap;

@SuppressWarnings("serial")
final class ProcessClassHandlers extends HashMap<Method, MethodTransformer>
{
	final Log log;

	ProcessClassHandlers(Log log)
	{
		this.log = log;
		put(new Method("processClass", "(Ljava/lang/String;[B)Z"), new ProcessClassTransformer(this));
	}
}
