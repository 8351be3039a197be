package com.blueware.agent.compile;

import com.blueware.objectweb.asm.MethodVisitor;

/**
 * Makes the method visitor that rewrites one matched method of a tool class.
 */
interface MethodTransformer
{
	/**
	 * Returns a visitor wrapping mv; the transformers here all pass mv on as the delegate.
	 */
	MethodVisitor create(MethodVisitor mv, int access, String name, String desc);
}
