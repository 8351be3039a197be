package com.blueware.agent.compile;

import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassVisitor;

/**
 * Builds the Robolectric adapter, which rewrites getByteCode through the ByteCodeHandlers.
 */
class RobolectricAdapterFactory extends ClassAdapterFactory
{
	final TransformerConfig config;

	RobolectricAdapterFactory(TransformerConfig paramConfig, boolean paramBoolean)
	{
		super(paramBoolean);
		config = paramConfig;
	}

	@Override
	public ClassAdapter create(ClassVisitor paramClassVisitor)
	{
		return RobolectricUnitTestUtil.createRobolectricClassAdapter(paramClassVisitor, config.log);
	}
}
