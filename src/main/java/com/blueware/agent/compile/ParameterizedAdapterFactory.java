/*
 * Supplies RewriterAgent's parameterized class adapter, wrapped around the given visitor and given
 * both the configured log and the configured option map.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassVisitor;

class ParameterizedAdapterFactory extends ClassAdapterFactory
{
	final TransformerConfig config;

	ParameterizedAdapterFactory(TransformerConfig config, boolean retransformable)
	{
		super(retransformable);
		this.config = config;
	}

	@Override
	public ClassAdapter create(ClassVisitor cv)
	{
		return RewriterAgent.createParameterizedClassAdapter(cv, config.log, config.options);
	}
}
