/*
 * Supplies the secondary class adapter from RewriterAgent, wrapped around the given visitor and
 * given the configured log.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassVisitor;

class SecondaryAdapterFactory extends ClassAdapterFactory
{
	final TransformerConfig config;

	SecondaryAdapterFactory(TransformerConfig config, boolean retransformable)
	{
		super(retransformable);
		this.config = config;
	}

	@Override
	public ClassAdapter create(ClassVisitor cv)
	{
		return RewriterAgent.createSecondaryClassAdapter(cv, config.log);
	}
}
