/*
 * For each matched method, create wraps the downstream visitor mv in a DisabledFlagMethodVisitor
 * that rewrites the body.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.MethodVisitor;

/**
 * Rewrites a matched method with DisabledFlagMethodVisitor.
 */
final class DisabledFlagTransformer implements MethodTransformer
{
	public MethodVisitor create(MethodVisitor mv, int access, String name, String desc)
	{
		return new DisabledFlagMethodVisitor(this, mv, access, name, desc);
	}
}
