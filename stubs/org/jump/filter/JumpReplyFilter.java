package org.jump.filter;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

/**
 * Stand-in for the IM transport library org.jump, which no registry serves: a small working
 * replacement with only what the IM code calls (see README, "Stand-ins").
 * <p>Accepts the packets of a class (and its sub classes).
 */
public class JumpReplyFilter implements PacketFilter {
  private final Class<? extends JumpPacket> packetClass;

  public JumpReplyFilter(Class<? extends JumpPacket> packetClass) {
    this.packetClass = packetClass;
  }

  @Override
  public boolean accept(JumpPacket packet) {
    return packetClass.isInstance(packet);
  }
}
