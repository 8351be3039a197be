package com.blueware.agent.compile;

/**
 * Pushes the DexExecTask instance for the dispatcher.
 */
final class DexExecTaskArgumentLoader implements Runnable
{
	private final DexExecTaskMethodVisitor mv;

	DexExecTaskArgumentLoader(DexExecTaskMethodVisitor mv)
	{
		this.mv = mv;
	}

	/**
	 * Pushes this, so it only works in instance methods.
	 */
	public void run()
	{
		mv.loadThis();
	}
}
