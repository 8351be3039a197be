package com.blueware.agent.compile;

/**
 * Pushes the ProcessBuilder being started, so the dispatcher can edit its command.
 */
final class ProcessBuilderArgumentLoader implements Runnable
{
	private final ProcessBuilderMethodVisitor mv;

	ProcessBuilderArgumentLoader(ProcessBuilderMethodVisitor mv)
	{
		this.mv = mv;
	}

	public void run()
	{
		// This is the ProcessBuilder; the dispatcher casts args[0] to it.
		mv.loadThis();
	}
}
