/*
 * On method entry, sends SET_INSTRUMENTATION_DISABLED_FLAG to the dispatcher with the arguments
 * gathered by DisabledFlagArgumentLoader; the inherited exit hook sends the same key with null.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.MethodVisitor;

class DisabledFlagMethodVisitor extends InstrumentationDisablingMethodVisitor
{
	final DisabledFlagTransformer outer;

	DisabledFlagMethodVisitor(DisabledFlagTransformer transformer, MethodVisitor mv, int access, String name, String desc)
	{
		super(mv, access, name, desc);
		outer = transformer;
	}

	@Override
	protected void onMethodEnter()
	{
		builder.loadInvocationDispatcher().loadInvocationDispatcherKey("SET_INSTRUMENTATION_DISABLED_FLAG")
				.loadArray(new DisabledFlagArgumentLoader(this)).invokeDispatcher();
	}
}
