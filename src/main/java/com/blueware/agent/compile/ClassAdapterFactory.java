/*
 * Base for factories that wrap a class visitor in an adapter. Each factory also records whether
 * its transformation may be applied when a class is retransformed.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassVisitor;

abstract class ClassAdapterFactory
{
	private final boolean retransformable;

	public ClassAdapterFactory(boolean retransformable)
	{
		this.retransformable = retransformable;
	}

	public boolean isRetransformOkay()
	{
		return retransformable;
	}

	abstract ClassAdapter create(ClassVisitor cv);
}
