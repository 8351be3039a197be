package com.blueware.agent.compile;

import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassVisitor;

/**
 * Builds the parameterized adapter. It is the only factory here that also passes the config's
 * options.
 */
class ParameterizedAdapterFactory extends ClassAdapterFactory
{
	final TransformerConfig config;

	ParameterizedAdapterFactory(TransformerConfig paramConfig, boolean paramBoolean)
	{
		super(paramBoolean);
		config = paramConfig;
	}

	@Override
	public ClassAdapter create(ClassVisitor paramClassVisitor)
	{
		return RewriterAgent.createParameterizedClassAdapter(paramClassVisitor, config.log, config.options);
	}
}
