package com.blueware.agent.compile;

import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassVisitor;

/**
 * Builds the secondary class adapter using the config's log.
 */
class SecondaryAdapterFactory extends ClassAdapterFactory
{
	final TransformerConfig config;

	SecondaryAdapterFactory(TransformerConfig paramConfig, boolean paramBoolean)
	{
		super(paramBoolean);
		config = paramConfig;
	}

	@Override
	public ClassAdapter create(ClassVisitor paramClassVisitor)
	{
		return RewriterAgent.createSecondaryClassAdapter(paramClassVisitor, config.log);
	}
}
