/*
 * Injects code at the start of a dx Main method that passes all of its arguments to the invocation
 * dispatcher. The returned value is cast to byte[] and written back over the second argument, so
 * the rest of the method works on the dispatcher's bytes.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.MethodVisitor;
import com.blueware.objectweb.asm.Type;

class DexMainMethodVisitor extends RewriterAgent.BaseMethodVisitor
{
	final ProcessClassTransformer outer;

	DexMainMethodVisitor(ProcessClassTransformer transformer, MethodVisitor mv, int access, String name, String desc)
	{
		super(mv, access, name, desc);
		outer = transformer;
	}

	@Override
	protected void onMethodEnter()
	{
		// The log comes from the ProcessClassHandlers map that owns the transformer.
		outer.handlers.log.debug("Found onMethodEnter in processClass");
		String key = RewriterAgent.getProxyInvocationKey("com/android/dx/command/dexer/Main", methodName);
		builder.loadInvocationDispatcher().loadInvocationDispatcherKey(key).loadArgumentsArray(methodDesc)
				.invokeDispatcher(false);
		// replace the class bytes argument with the dispatcher's result
		checkCast(Type.getType(byte[].class));
		// storeArg counts declared parameters without this, so index 1 is the byte[] in
		// processClass(String, byte[]).
		storeArg(1);
	}
}
