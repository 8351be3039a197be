/*
 * Supplies the hook class adapter from RewriterAgent, wrapped around the given visitor and given
 * the configured log; the base class holds the retransform setting.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassVisitor;

class HookAdapterFactory extends ClassAdapterFactory
{
	final TransformerConfig config;

	HookAdapterFactory(TransformerConfig config, boolean retransformable)
	{
		super(retransformable);
		this.config = config;
	}

	@Override
	public ClassAdapter create(ClassVisitor cv)
	{
		return RewriterAgent.createHookClassAdapter(cv, config.log);
	}
}
