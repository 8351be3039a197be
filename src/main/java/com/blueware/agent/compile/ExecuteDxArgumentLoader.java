package com.blueware.agent.compile;

/**
 * Pushes the method's arguments as an Object[]: the value the disabled flag is set to.
 */
final class ExecuteDxArgumentLoader implements Runnable
{
	private final ExecuteDxMethodVisitor mv;

	ExecuteDxArgumentLoader(ExecuteDxMethodVisitor mv)
	{
		this.mv = mv;
	}

	/**
	 * Each call pushes a new Object[] of the current arguments, boxed.
	 */
	public void run()
	{
		mv.loadArgArray();
	}
}
