/*
 * Keeps the ProcessClassHandlers that made it, and for each matched processClass method wraps the
 * downstream visitor in a DexMainMethodVisitor that is given this transformer.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.MethodVisitor;

/**
 * Rewrites dx's Main.processClass with DexMainMethodVisitor.
 */
final class ProcessClassTransformer implements MethodTransformer
{
	final ProcessClassHandlers handlers;

	ProcessClassTransformer(ProcessClassHandlers handlers)
	{
		this.handlers = handlers;
	}

	public MethodVisitor create(MethodVisitor mv, int access, String name, String desc)
	{
		return new DexMainMethodVisitor(this, mv, access, name, desc);
	}
}
