/*
 * Rewrites method bytecode so that each matching URL.openConnection() call is followed by a static
 * call that takes the new connection and returns one in its place. Every other instruction is
 * passed on unchanged. methodName is used only in the log line.
 */
package com.blueware.agent.compile.visitor;

import com.blueware.agent.compile.InstrumentationContext;
import com.blueware.agent.compile.Log;
import com.blueware.objectweb.asm.MethodAdapter;
import com.blueware.objectweb.asm.MethodVisitor;
import com.blueware.objectweb.asm.Opcodes;

/**
 * Wraps the app's calls to URL.openConnection(): the connection they return passes through
 * URLConnectionInstrumentation.openConnection, which records it.
 */
class WrapMethodAdapter extends MethodAdapter
{
	/**
	 * Internal name of the class whose static openConnection(URLConnection) receives each
	 * connection.
	 */
	static final String WRAPPER = "com/blueware/agent/android/instrumentation/URLConnectionInstrumentation";
	private final String methodName;
	private final InstrumentationContext context;
	private final Log log;

	WrapMethodAdapter(MethodVisitor mv, int access, String name, String desc, InstrumentationContext context, Log log)
	{
		super(mv);
		this.methodName = name;
		this.context = context;
		this.log = log;
	}

	@Override
	public void visitMethodInsn(int opcode, String owner, String name, String desc)
	{
		// The original call is emitted first, so its URLConnection is on the stack. The added
		// static call pops it and pushes its own result, leaving the stack the same height for the
		// code that follows.
		super.visitMethodInsn(opcode, owner, name, desc);
		// Only the virtual no-argument call on URL matches; openConnection(Proxy) has another
		// descriptor and is left alone.
		if (opcode == Opcodes.INVOKEVIRTUAL && "java/net/URL".equals(owner) && "openConnection".equals(name)
				&& "()Ljava/net/URLConnection;".equals(desc))
		{
			super.visitMethodInsn(Opcodes.INVOKESTATIC, WRAPPER, "openConnection", "(Ljava/net/URLConnection;)Ljava/net/URLConnection;");
			log.debug("Wrapped URL.openConnection in " + context.getClassName() + "#" + methodName);
			context.markModified();
		}
	}
}
