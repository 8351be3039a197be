/*
 * Wraps methods carrying the trace annotation with enter and exit trace calls. The prefilter
 * records them in the shared context during an earlier pass over the same class, so it must fill
 * this context before this visitor runs.
 */
package com.blueware.agent.compile.visitor;

import com.blueware.agent.compile.InstrumentationContext;
import com.blueware.agent.compile.Log;
import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassVisitor;
import com.blueware.objectweb.asm.MethodVisitor;
import com.blueware.objectweb.asm.Opcodes;

/**
 * Traces the methods annotated with the runtime's @Trace (found by the prefilter).
 */
public class TraceAnnotationClassVisitor extends ClassAdapter
{
	private final InstrumentationContext context;
	private final Log log;

	public TraceAnnotationClassVisitor(ClassVisitor cv, InstrumentationContext context, Log log)
	{
		super(cv);
		this.context = context;
		this.log = log;
	}


	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions)
	{
		MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
		// The lookup is by name and descriptor, which PrefilterClassVisitor stored through
		// addTracedMethod. Abstract and native methods are excluded because they have no code.
		if ((access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE)) != 0 || !(context.isTracedMethod(name, desc)))
			return mv;
		// For example, com/app/Sync and run give "com.app.Sync#run".
		String traceName = context.getClassName().replace('/', '.') + "#" + name;
		log.debug("Tracing " + traceName);
		context.markModified();
		return new TraceMethodAdapter(mv, access, name, desc, traceName);
	}
}
