package com.pelrovo.agent.android.module.events;

/**
 * An event name, property key or distinct id that the event API does not accept.
 */
public class DataIllegalException extends Exception
{
	/**
	 * Kept fixed so serialized instances stay readable while the class keeps its shape.
	 */
	private static final long serialVersionUID = 1L;

	public DataIllegalException(String message)
	{
		super(message);
	}
}
