package com.blueware.agent.compile;

import com.blueware.objectweb.asm.MethodVisitor;

/**
 * At entry to the rewritten ProcessBuilder method, passes the loaded arguments to the dispatcher
 * before the original body runs.
 */
class ProcessBuilderMethodVisitor extends RewriterAgent.BaseMethodVisitor
{
	final ProcessBuilderTransformer outer;

	ProcessBuilderMethodVisitor(ProcessBuilderTransformer paramTransformer, MethodVisitor paramMethodVisitor, int paramInt, String paramString1, String paramString2)
	{
		super(paramMethodVisitor, paramInt, paramString1, paramString2);
		outer = paramTransformer;
	}

	@Override
	protected void onMethodEnter()
	{
		String key = RewriterAgent.getProxyInvocationKey("java/lang/ProcessBuilder", methodName);
		// The call passes no boolean, unlike the calls above that pass false.
		builder.loadInvocationDispatcher().loadInvocationDispatcherKey(key).loadArray(new ProcessBuilderArgumentLoader(this))
				.invokeDispatcher();
	}
}
