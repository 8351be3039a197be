package com.galnovex.sns.im.core.manager;

import com.galnovex.sns.im.core.JUMPManager;

import org.jump.JUMPConnection;

/**
 * Handles the packets of one kind that the IM server sends on the connection of the session:
 * monitor() adds its listeners to the connection, cancelMonitor() takes them off.
 */
public abstract class PacketHandler {

	public abstract void monitor();

	public abstract void cancelMonitor();

	/** The connection of the session. */
	protected JUMPConnection getConnect() {
		// Read on every call, so cancelMonitor must run before the session's connection is
		// replaced.
		return JUMPManager.getInstance().getConnection();
	}
}
