package org.jump;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

/**
 * Stand-in for the IM transport library org.jump, which no registry serves: a small working
 * replacement with only what the IM code calls (see README, "Stand-ins").
 * <p>Handed the received packets that its filter accepts, one at a time, off the reading thread.
 */
public interface PacketListener {
  void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException;
}
