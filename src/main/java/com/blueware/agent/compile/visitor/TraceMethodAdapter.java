/*
 * Adds TraceMachine calls to a method's bytecode, using the AdviceAdapter hooks. The same
 * traceName string is pushed at entry and at exit.
 */
package com.blueware.agent.compile.visitor;

import com.blueware.objectweb.asm.MethodVisitor;
import com.blueware.objectweb.asm.Type;
import com.blueware.objectweb.asm.commons.AdviceAdapter;
import com.blueware.objectweb.asm.commons.Method;

/**
 * Brackets a method with TraceMachine.enterMethod(name) at entry and exitMethod(name) at each
 * exit, for the Activity, AsyncTask and @Trace visitors.
 */
class TraceMethodAdapter extends AdviceAdapter
{
	/**
	 * Internal name with slashes, which invokeStatic uses as the call's owner.
	 */
	static final Type TRACE_MACHINE = Type.getObjectType("com/blueware/agent/android/tracing/TraceMachine");
	private final String traceName;

	TraceMethodAdapter(MethodVisitor mv, int access, String name, String desc, String traceName)
	{
		super(mv, access, name, desc);
		this.traceName = traceName;
	}

	@Override
	protected void onMethodEnter()
	{
		// AdviceAdapter calls this at the start of the code; in a constructor it runs after the
		// super or this constructor call.
		push(traceName);
		invokeStatic(TRACE_MACHINE, new Method("enterMethod", "(Ljava/lang/String;)V"));
	}

	@Override
	protected void onMethodExit(int opcode)
	{
		// Runs before each return and each athrow in this method's own instructions.
		push(traceName);
		invokeStatic(TRACE_MACHINE, new Method("exitMethod", "(Ljava/lang/String;)V"));
	}
}
