package com.galnovex.uap.sns.protocol.parser.rest.entity;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

import java.util.ArrayList;
import java.util.List;

/** A decoded page of {@link PacketEntities}: the packets, with the page's version, count, size and start. */
public class PacketList extends PacketPage {
  /**
   * Final and never null; each call to addPackets appends one packet.
   */
  private final List<JumpPacket> packets = new ArrayList<JumpPacket>();

  public void addPackets(JumpPacket packet) {
    packets.add(packet);
  }

  public List<JumpPacket> getPackets() {
    return packets;
  }
}
