package org.jump;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.stream.ErrorPacket;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the IM transport library org.jump, which no registry serves: a small working
 * replacement with only what the IM code calls (see README, "Stand-ins").
 * <p>Waits for the reply to a request: the first received packet with the request's id.
 */
public class PacketCollector {
  private final JUMPConnection connection;

  private final String id;

  private final BlockingQueue<JumpPacket> results = new LinkedBlockingQueue<JumpPacket>();

  PacketCollector(JUMPConnection connection, String id) {
    this.connection = connection;
    this.id = id;
  }

  void processPacket(JumpPacket packet) {
    if (id.equals(packet.getId())) {
      results.add(packet);
    }
  }

  /**
   * The reply, within the default reply timeout; then the collector is done.
   *
   * @throws JUMPException.NoResponseException when none came in time
   * @throws JUMPException.JUMPErrorException when the reply is an error
   */
  public JumpPacket nextResultOrThrow() throws JUMPException {
    JumpPacket result;
    try {
      result = results.poll(JUMPConfiguration.getDefaultPacketReplyTimeout(), TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      result = null;
    } finally {
      connection.removePacketCollector(this);
    }
    if (result == null) {
      throw new JUMPException.NoResponseException();
    }
    if (result instanceof ErrorPacket) {
      throw new JUMPException.JUMPErrorException((ErrorPacket) result);
    }
    return result;
  }
}
