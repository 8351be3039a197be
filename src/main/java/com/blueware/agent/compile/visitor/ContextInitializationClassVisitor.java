package com.blueware.agent.compile.visitor;

import com.blueware.agent.compile.InstrumentationContext;
import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassVisitor;

/**
 * The outermost visitor of the rewriting pass: sets the class in the context, and stops the
 * pass (the class stays untouched) for excluded packages and classes the prefilter marked.
 */
public class ContextInitializationClassVisitor extends ClassAdapter
{
	private final InstrumentationContext context;

	public ContextInitializationClassVisitor(ClassVisitor cv, InstrumentationContext context)
	{
		super(cv);
		this.context = context;
	}

	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces)
	{
		// Set before abortIfNotInstrumentable and before the chain below is visited, since later
		// visitors read them from the context.
		context.setClassName(name);
		context.setSuperClassName(superName);
		// Called before super.visit so that a stopped class is not passed on.
		context.abortIfNotInstrumentable();
		super.visit(version, access, name, signature, superName, interfaces);
	}
}
