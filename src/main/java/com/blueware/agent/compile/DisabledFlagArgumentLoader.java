package com.blueware.agent.compile;

/**
 * Pushes the method's arguments as an Object[]: the value the disabled flag is set to.
 */
final class DisabledFlagArgumentLoader implements Runnable
{
	private final DisabledFlagMethodVisitor mv;

	DisabledFlagArgumentLoader(DisabledFlagMethodVisitor mv)
	{
		this.mv = mv;
	}

	/**
	 * Even no arguments give a non-null array, which the dispatcher counts as set.
	 */
	public void run()
	{
		mv.loadArgArray();
	}
}
