/*
 * Class adapter that passes the class header on and then aborts instrumentation of any class whose
 * internal name starts with the agent's own Android package path.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassVisitor;

/**
 * 避免处理 Agent 本身的类
 * 
 */
final class AgentClassGuardAdapter extends ClassAdapter
{
	public AgentClassGuardAdapter(ClassVisitor cv)
	{
		super(cv);
	}

	@Override
	public void visit(int version, int access, String name, String signature,
			String superName, String[] interfaces)
	{
		// The header goes down the chain first, so the next visitor has received visit before the
		// exception leaves the reader.
		super.visit(version, access, name, signature, superName, interfaces);
		// Internal names use slashes, so the path is matched in that form; a match ends the
		// reader's accept call with AbortInstrumentationException.
		if (name.startsWith("com/blueware/agent/android"))
		{
			throw new AbortInstrumentationException();
		}
	}
}
