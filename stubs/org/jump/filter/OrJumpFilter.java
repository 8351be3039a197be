package org.jump.filter;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

/**
 * Stand-in for the IM transport library org.jump, which no registry serves: a small working
 * replacement with only what the IM code calls (see README, "Stand-ins").
 * <p>Accepts what any of its filters accepts.
 */
public class OrJumpFilter implements PacketFilter {
  private final PacketFilter[] filters;

  public OrJumpFilter(PacketFilter... filters) {
    this.filters = filters;
  }

  @Override
  public boolean accept(JumpPacket packet) {
    for (PacketFilter filter : filters) {
      if (filter.accept(packet)) {
        return true;
      }
    }
    return false;
  }
}
