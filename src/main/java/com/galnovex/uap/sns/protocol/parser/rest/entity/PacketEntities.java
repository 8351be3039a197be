package com.galnovex.uap.sns.protocol.parser.rest.entity;

import java.util.List;

/**
 * A page of packets as the message-version server sends it (JSON): the packets, the version they
 * bring the reader to, the total count and this page's start and size.
 */
public class PacketEntities {
  private List<PacketEntity> packets;

  private long version;

  private int count;

  private int size;

  private int start;

  public List<PacketEntity> getPackets() {
    return packets;
  }

  public void setPackets(List<PacketEntity> packets) {
    this.packets = packets;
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
