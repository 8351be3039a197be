package com.blueware.agent.compile;

import com.blueware.objectweb.asm.MethodVisitor;

/**
 * Subclasses set the instrumentation-disabled flag at entry. This class always clears it with a
 * null value on every method exit.
 */
abstract class InstrumentationDisablingMethodVisitor extends RewriterAgent.BaseMethodVisitor
{
	protected InstrumentationDisablingMethodVisitor(MethodVisitor paramMethodVisitor, int paramInt, String paramString1, String paramString2)
	{
		super(paramMethodVisitor, paramInt, paramString1, paramString2);
	}

	@Override
	protected final void onMethodExit(int paramInt)
	{
		// A null value is sent with the same key that subclasses use at entry, so the flag does
		// not stay set after the method returns.
		builder.loadInvocationDispatcher().loadInvocationDispatcherKey("SET_INSTRUMENTATION_DISABLED_FLAG").loadNull()
				.invokeDispatcher();
		super.onMethodExit(paramInt);
	}
}
