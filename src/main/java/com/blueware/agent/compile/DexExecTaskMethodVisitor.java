/*
 * On entry to a DexExecTask method, calls the invocation dispatcher with a key built from that
 * class and the method name. The arguments come from DexExecTaskArgumentLoader, and the object the
 * dispatcher returns is stored in the task's BlueWareAgentFile field.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.MethodVisitor;
import com.blueware.objectweb.asm.Type;

class DexExecTaskMethodVisitor extends RewriterAgent.BaseMethodVisitor
{
	final DexExecTaskTransformer outer;

	DexExecTaskMethodVisitor(DexExecTaskTransformer transformer, MethodVisitor mv, int access, String name, String desc)
	{
		super(mv, access, name, desc);
		outer = transformer;
	}

	@Override
	protected void onMethodEnter()
	{
		String key = RewriterAgent.getProxyInvocationKey("com/android/ant/DexExecTask", methodName);
		builder.loadInvocationDispatcher().loadInvocationDispatcherKey(key).loadArray(new DexExecTaskArgumentLoader(this))
				.invokeDispatcher(false);
		loadThis();
		// The stack holds the dispatcher's result; loading this and swapping gives the
		// receiver-then-value order that putField needs.
		swap();
		putField(Type.getObjectType("com/android/ant/DexExecTask"), "BlueWareAgentFile", Type.getType(Object.class));
	}
}
