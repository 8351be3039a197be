package com.blueware.agent.compile;

import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassVisitor;

/**
 * Builds the hook class adapter using the config's log.
 */
class HookAdapterFactory extends ClassAdapterFactory
{
	final TransformerConfig config;

	HookAdapterFactory(TransformerConfig paramConfig, boolean paramBoolean)
	{
		super(paramBoolean);
		config = paramConfig;
	}

	@Override
	public ClassAdapter create(ClassVisitor paramClassVisitor)
	{
		return RewriterAgent.createHookClassAdapter(paramClassVisitor, config.log);
	}
}
