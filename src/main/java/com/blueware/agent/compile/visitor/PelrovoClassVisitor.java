/*
 * Rewrites isInstrumented() in the marker class named by MARKER_CLASS and passes every other
 * method on unchanged. The match needs both name and descriptor, and the adapter receives this
 * visitor.
 */
package com.blueware.agent.compile.visitor;

import com.blueware.agent.compile.InstrumentationContext;
import com.blueware.agent.compile.Log;
import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassVisitor;
import com.blueware.objectweb.asm.MethodVisitor;

/**
 * Rewrites the pelrovo runtime's marker class: isInstrumented() returns true.
 */
public class PelrovoClassVisitor extends ClassAdapter
{
	public static final String MARKER_CLASS = "com/pelrovo/agent/android/PelrovoAgent";

	private final InstrumentationContext context;
	private final Log log;

	public PelrovoClassVisitor(ClassVisitor cv, InstrumentationContext context, Log log)
	{
		super(cv);
		this.context = context;
		this.log = log;
	}

	/**
	 * Static accessors let the method adapter, given this visitor, read its private log and
	 * context.
	 */
	static Log getLog(PelrovoClassVisitor visitor)
	{
		return visitor.log;
	}

	static InstrumentationContext getContext(PelrovoClassVisitor visitor)
	{
		return visitor.context;
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions)
	{
		MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
		// Only the no-argument method returning boolean matches; other overloads are left alone.
		if ("isInstrumented".equals(name) && "()Z".equals(desc))
			return new PelrovoMarkAdapter(this, mv, access, name, desc);
		return mv;
	}
}
