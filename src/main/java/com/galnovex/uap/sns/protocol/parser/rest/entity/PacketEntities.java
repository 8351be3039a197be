package com.galnovex.uap.sns.protocol.parser.rest.entity;

import java.util.List;

/**
 * A page of packets as the message-version server sends it (JSON): the packets with the page's
 * version, count, start and size.
 */
public class PacketEntities extends PacketPage {
  /**
   * Raw packets, with the opcode still in Base64 and the body still JSON; a PacketList holds them
   * decoded.
   */
  private List<PacketEntity> packets;

  public List<PacketEntity> getPackets() {
    return packets;
  }

  public void setPackets(List<PacketEntity> packets) {
    this.packets = packets;
  }
}
