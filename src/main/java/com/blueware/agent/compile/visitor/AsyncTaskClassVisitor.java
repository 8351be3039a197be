/*
 * Wraps doInBackground of classes whose direct superclass is AsyncTask with trace calls, using the
 * same shared-context checks as the Activity visitor. Any descriptor of that name qualifies, so
 * every non-bridge overload is traced.
 */
package com.blueware.agent.compile.visitor;

import com.blueware.agent.compile.InstrumentationContext;
import com.blueware.agent.compile.Log;
import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassVisitor;
import com.blueware.objectweb.asm.MethodVisitor;
import com.blueware.objectweb.asm.Opcodes;

/**
 * Traces doInBackground of direct subclasses of AsyncTask.
 */
public class AsyncTaskClassVisitor extends ClassAdapter
{
	private final InstrumentationContext context;
	private final Log log;

	public AsyncTaskClassVisitor(ClassVisitor cv, InstrumentationContext context, Log log)
	{
		super(cv);
		this.context = context;
		this.log = log;
	}

	private boolean isSuper(String... names)
	{
		return java.util.Arrays.asList(names).contains(context.getSuperClassName());
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions)
	{
		MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
		// Bridge methods are left out: a generic subclass also gets a compiler-made doInBackground
		// taking Object[] that forwards to the typed one, and tracing both would record one call
		// twice.
		if ((access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE)) != 0 || !("doInBackground".equals(name) && (access & Opcodes.ACC_BRIDGE) == 0 && isSuper("android/os/AsyncTask")))
			return mv;
		// For example, com/app/Loader gives "com.app.Loader#doInBackground".
		String traceName = context.getClassName().replace('/', '.') + "#" + name;
		log.debug("Tracing " + traceName);
		context.markModified();
		return new TraceMethodAdapter(mv, access, name, desc, traceName);
	}
}
