/*
 * Method adapter that throws AbortInstrumentationException as soon as the visited method carries
 * SkipInstrumentation, which ends work on the whole class; other annotations pass through
 * unchanged.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.AnnotationVisitor;
import com.blueware.objectweb.asm.MethodAdapter;
import com.blueware.objectweb.asm.MethodVisitor;
import com.blueware.objectweb.asm.Type;

/**
 * Aborts instrumentation when a method carries the SkipInstrumentation annotation.
 * 
 */
class SkipAnnotationMethodAdapter extends MethodAdapter
{
	public SkipAnnotationMethodAdapter(MethodVisitor mv)
	{
		super(mv);
	}

	@Override
	public AnnotationVisitor visitAnnotation(String desc, boolean visible)
	{
		// SkipInstrumentation declares no retention, so it defaults to class retention and is
		// stored in class files; the descriptor test matches whether visible is true or false.
		if (Type.getDescriptor(SkipInstrumentation.class).equals(desc))
			throw new AbortInstrumentationException();
		return super.visitAnnotation(desc, visible);
	}
}
