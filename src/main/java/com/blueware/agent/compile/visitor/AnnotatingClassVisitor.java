package com.blueware.agent.compile.visitor;

import com.blueware.agent.compile.InstrumentationContext;
import com.blueware.agent.compile.Log;
import com.blueware.objectweb.asm.AnnotationVisitor;
import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassVisitor;

/**
 * The last visitor before the writer: a class the pass changed gets the runtime's @Instrumented
 * annotation, so that a second pass leaves it alone. (Added at visitEnd, which the ClassWriter
 * it feeds accepts.)
 */
public class AnnotatingClassVisitor extends ClassAdapter
{
	private final InstrumentationContext context;
	private final Log log;

	public AnnotatingClassVisitor(ClassVisitor cv, InstrumentationContext context, Log log)
	{
		super(cv);
		this.context = context;
		this.log = log;
	}

	@Override
	public void visitEnd()
	{
		// Only changed classes get the annotation; an untouched class goes out untagged, so a
		// later pass examines it again.
		if (context.isModified())
		{
			AnnotationVisitor av = super.visitAnnotation(PrefilterClassVisitor.INSTRUMENTED_ANNOTATION, false);
			// A null visitor means the annotation is dropped downstream; there is nothing to end.
			if (av != null)
				av.visitEnd();
			log.debug("Instrumented " + context.getClassName());
		}
		super.visitEnd();
	}
}
