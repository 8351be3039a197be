/*
 * Supplies the Robolectric class adapter from RobolectricUnitTestUtil, wrapped around the given
 * visitor and given the configured log.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassVisitor;

class RobolectricAdapterFactory extends ClassAdapterFactory
{
	final TransformerConfig config;

	RobolectricAdapterFactory(TransformerConfig config, boolean retransformable)
	{
		super(retransformable);
		this.config = config;
	}

	@Override
	public ClassAdapter create(ClassVisitor cv)
	{
		return RobolectricUnitTestUtil.createRobolectricClassAdapter(cv, config.log);
	}
}
