package com.blueware.agent.compile;

import com.blueware.objectweb.asm.MethodVisitor;

/**
 * Sets the disabled flag with the executeDx arguments while dx runs. The base class clears it on
 * exit.
 */
class ExecuteDxMethodVisitor extends InstrumentationDisablingMethodVisitor
{
	final ExecuteDxTransformer outer;

	ExecuteDxMethodVisitor(ExecuteDxTransformer paramTransformer, MethodVisitor paramMethodVisitor, int paramInt, String paramString1, String paramString2)
	{
		super(paramMethodVisitor, paramInt, paramString1, paramString2);
		outer = paramTransformer;
	}

	@Override
	protected void onMethodEnter()
	{
		outer.handlers.log.debug("Found onMethodEnter in executeDx");
		builder.loadInvocationDispatcher().loadInvocationDispatcherKey("SET_INSTRUMENTATION_DISABLED_FLAG")
				.loadArray(new ExecuteDxArgumentLoader(this)).invokeDispatcher();
	}
}
