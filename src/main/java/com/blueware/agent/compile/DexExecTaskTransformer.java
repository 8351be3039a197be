/*
 * For each matched method, create wraps the downstream visitor mv in a DexExecTaskMethodVisitor
 * that rewrites the body.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.MethodVisitor;

/**
 * Rewrites a matched method with DexExecTaskMethodVisitor.
 */
final class DexExecTaskTransformer implements MethodTransformer
{
	public MethodVisitor create(MethodVisitor mv, int access, String name, String desc)
	{
		return new DexExecTaskMethodVisitor(this, mv, access, name, desc);
	}
}
