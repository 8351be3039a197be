package com.blueware.agent.compile;

import com.blueware.objectweb.asm.MethodVisitor;
import com.blueware.objectweb.asm.Type;

/**
 * Injected at entry into DexExecTask. It stores the dispatcher's result in a field on the task
 * instance.
 */
class DexExecTaskMethodVisitor extends RewriterAgent.BaseMethodVisitor
{
	final DexExecTaskTransformer outer;

	DexExecTaskMethodVisitor(DexExecTaskTransformer paramTransformer, MethodVisitor paramMethodVisitor, int paramInt, String paramString1, String paramString2)
	{
		super(paramMethodVisitor, paramInt, paramString1, paramString2);
		outer = paramTransformer;
	}

	@Override
	protected void onMethodEnter()
	{
		String key = RewriterAgent.getProxyInvocationKey("com/android/ant/DexExecTask", methodName);
		builder.loadInvocationDispatcher().loadInvocationDispatcherKey(key).loadArray(new DexExecTaskArgumentLoader(this))
				.invokeDispatcher(false);
		// The result is on the stack first. Loading this and swapping gives the object-then-value
		// order that putField requires.
		loadThis();
		swap();
		putField(Type.getObjectType("com/android/ant/DexExecTask"), "BlueWareAgentFile", Type.getType(Object.class));
	}
}
