/*
 * Maps getByteCode(String) returning byte[] to its transformer, and hands this map to that
 * transformer.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.commons.Method;

import java.util.HashMap;

@SuppressWarnings("serial")
final class ByteCodeHandlers extends HashMap<Method, MethodTransformer>
{
	ByteCodeHandlers()
	{
		put(new Method("getByteCode", "(Ljava/lang/String;)[B"), new GetByteCodeTransformer(this));
	}
}
