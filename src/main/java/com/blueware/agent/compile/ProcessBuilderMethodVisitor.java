/*
 * On entry to a ProcessBuilder method, invokes the dispatcher with a key built from
 * java/lang/ProcessBuilder and the method name, passing the arguments from
 * ProcessBuilderArgumentLoader. Unlike DexMainMethodVisitor, nothing here stores a result.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.MethodVisitor;

class ProcessBuilderMethodVisitor extends RewriterAgent.BaseMethodVisitor
{
	final ProcessBuilderTransformer outer;

	ProcessBuilderMethodVisitor(ProcessBuilderTransformer transformer, MethodVisitor mv, int access, String name, String desc)
	{
		super(mv, access, name, desc);
		outer = transformer;
	}

	@Override
	protected void onMethodEnter()
	{
		String key = RewriterAgent.getProxyInvocationKey("java/lang/ProcessBuilder", methodName);
		builder.loadInvocationDispatcher().loadInvocationDispatcherKey(key).loadArray(new ProcessBuilderArgumentLoader(this))
				.invokeDispatcher();
	}
}
