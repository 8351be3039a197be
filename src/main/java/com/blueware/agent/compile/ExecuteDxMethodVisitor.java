/*
 * Logs on entry, then sends SET_INSTRUMENTATION_DISABLED_FLAG to the dispatcher with the arguments
 * from ExecuteDxArgumentLoader; on exit, the base class sends the same key with null.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.MethodVisitor;

class ExecuteDxMethodVisitor extends InstrumentationDisablingMethodVisitor
{
	final ExecuteDxTransformer outer;

	ExecuteDxMethodVisitor(ExecuteDxTransformer transformer, MethodVisitor mv, int access, String name, String desc)
	{
		super(mv, access, name, desc);
		outer = transformer;
	}

	@Override
	protected void onMethodEnter()
	{
		outer.handlers.log.debug("Found onMethodEnter in executeDx");
		builder.loadInvocationDispatcher().loadInvocationDispatcherKey("SET_INSTRUMENTATION_DISABLED_FLAG")
				.loadArray(new ExecuteDxArgumentLoader(this)).invokeDispatcher();
	}
}
