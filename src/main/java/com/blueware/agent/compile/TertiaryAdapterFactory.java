/*
 * Supplies the tertiary class adapter from RewriterAgent, wrapped around the given visitor and
 * given the configured log.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassVisitor;

class TertiaryAdapterFactory extends ClassAdapterFactory
{
	final TransformerConfig config;

	TertiaryAdapterFactory(TransformerConfig config, boolean retransformable)
	{
		super(retransformable);
		this.config = config;
	}

	@Override
	public ClassAdapter create(ClassVisitor cv)
	{
		return RewriterAgent.createTertiaryClassAdapter(cv, config.log);
	}
}
