/*
 * For each matched method, create wraps the downstream visitor mv in a ProcessBuilderMethodVisitor
 * that rewrites the body.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.MethodVisitor;

/**
 * Rewrites a matched method with ProcessBuilderMethodVisitor.
 */
final class ProcessBuilderTransformer implements MethodTransformer
{
	public MethodVisitor create(MethodVisitor mv, int access, String name, String desc)
	{
		return new ProcessBuilderMethodVisitor(this, mv, access, name, desc);
	}
}
