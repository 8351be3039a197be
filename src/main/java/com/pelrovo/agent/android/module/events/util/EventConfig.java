package com.pelrovo.agent.android.module.events.util;

/**
 * Where events go: PelroVoEventAPI.setEventHost(host) sets both to
 * http://host/mobile/sd/data. Nothing is sent while unset.
 */
public final class EventConfig
{
	/**
	 * Volatile so a host set on one thread is seen by the sender's worker thread.
	 */
	public static volatile String URL;
	public static volatile String DESTINATION;

	private EventConfig()
	{
	}
}
