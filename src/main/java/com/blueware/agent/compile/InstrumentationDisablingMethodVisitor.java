/*
 * Base for visitors whose subclasses add entry code. On method exit it sends
 * SET_INSTRUMENTATION_DISABLED_FLAG with null to the dispatcher before running the inherited exit
 * handling, and the final modifier keeps subclasses from replacing this step.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.MethodVisitor;

abstract class InstrumentationDisablingMethodVisitor extends RewriterAgent.BaseMethodVisitor
{
	protected InstrumentationDisablingMethodVisitor(MethodVisitor mv, int access, String name, String desc)
	{
		super(mv, access, name, desc);
	}

	@Override
	protected final void onMethodExit(int opcode)
	{
		builder.loadInvocationDispatcher().loadInvocationDispatcherKey("SET_INSTRUMENTATION_DISABLED_FLAG").loadNull()
				.invokeDispatcher();
		super.onMethodExit(opcode);
	}
}
