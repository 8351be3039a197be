package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;

import org.jump.JUMPConnection;
import org.jump.JUMPException;

/**
 * Packets of the default providers to the IM server, on the connection of the session.
 */
class Requests {

	/**
	 * No connection in the session counts as not connected, so errorCode gives 4001.
	 */
	private static JUMPConnection connection() throws JUMPException.NotConnectedException {
		JUMPConnection connection = JUMPManager.getInstance().getConnection();
		if (connection == null) {
			throw new JUMPException.NotConnectedException();
		}
		return connection;
	}

	static void send(JumpPacket packet) throws JUMPException.NotConnectedException {
		connection().sendPacket(packet);
	}

	/** Sends the request and waits for its answer. */
	@SuppressWarnings("unchecked")
	static <T extends JumpPacket> T ask(JumpPacket request) throws JUMPException {
		// The cast is unchecked: a wrong T fails with a ClassCastException where the caller
		// assigns the result.
		return (T) connection().createPacketCollectorAndSend(request).nextResultOrThrow();
	}

	/** The error code of a failed request: 4001 not connected, 2000 no answer, 0 another failure. */
	static int errorCode(Exception e) {
		if (e instanceof JUMPException.NotConnectedException) {
			return 4001;
		}
		// NotConnected is tested first; any other exception gives 0.
		return e instanceof JUMPException.NoResponseException ? 2000 : 0;
	}
}
