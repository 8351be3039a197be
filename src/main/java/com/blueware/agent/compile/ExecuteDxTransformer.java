/*
 * Keeps the ExecuteDxHandlers that made it, and for each matched executeDx method wraps the
 * downstream visitor in an ExecuteDxMethodVisitor that is given this transformer.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.MethodVisitor;

/**
 * Rewrites the Android Gradle builder's executeDx with ExecuteDxMethodVisitor.
 */
final class ExecuteDxTransformer implements MethodTransformer
{
	final ExecuteDxHandlers handlers;

	ExecuteDxTransformer(ExecuteDxHandlers handlers)
	{
		this.handlers = handlers;
	}

	public MethodVisitor create(MethodVisitor mv, int access, String name, String desc)
	{
		return new ExecuteDxMethodVisitor(this, mv, access, name, desc);
	}
}
