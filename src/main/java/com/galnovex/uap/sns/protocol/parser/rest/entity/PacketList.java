package com.galnovex.uap.sns.protocol.parser.rest.entity;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * A decoded page of {@link PacketEntities}: the packets, and the page's version, count, size and
 * start.
 */
public class PacketList {
  private final List<JumpPacket> packets = new ArrayList<JumpPacket>();

  private long version;

  private int count;

  private int size;

  private int start;

  public void addPackets(JumpPacket packet) {
    packets.add(packet);
  }

  public List<JumpPacket> getPackets() {
    return packets;
  }

  public long getVersion() {
    return version;
  }

  public void setVersion(long version) {
    this.version = version;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public int getSize() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public int getStart() {
    return start;
  }

  public void setStart(int start) {
    this.start = start;
  }
}
