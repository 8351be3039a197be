/*
 * Keeps its ByteCodeHandlers, and for each matched getByteCode method wraps the downstream visitor
 * in a RobolectricReadBytesMethodVisitor that is given this transformer.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.MethodVisitor;

/**
 * Rewrites Robolectric's getByteCode with RobolectricReadBytesMethodVisitor.
 */
final class GetByteCodeTransformer implements MethodTransformer
{
	final ByteCodeHandlers handlers;

	GetByteCodeTransformer(ByteCodeHandlers handlers)
	{
		this.handlers = handlers;
	}

	public MethodVisitor create(MethodVisitor mv, int access, String name, String desc)
	{
		return new RobolectricReadBytesMethodVisitor(this, mv, access, name, desc);
	}
}
