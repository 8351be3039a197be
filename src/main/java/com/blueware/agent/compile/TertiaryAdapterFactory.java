package com.blueware.agent.compile;

import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassVisitor;

/**
 * Builds the tertiary class adapter using the config's log.
 */
class TertiaryAdapterFactory extends ClassAdapterFactory
{
	final TransformerConfig config;

	TertiaryAdapterFactory(TransformerConfig paramConfig, boolean paramBoolean)
	{
		super(paramBoolean);
		config = paramConfig;
	}

	@Override
	public ClassAdapter create(ClassVisitor paramClassVisitor)
	{
		return RewriterAgent.createTertiaryClassAdapter(paramClassVisitor, config.log);
	}
}
