package com.galnovex.uap.sns.protocol.parser.rest.entity;

/**
 * A page of a packet list: the version it brings the reader to, the total count, and the page's
 * start and size.
 */
public abstract class PacketPage {
  /**
   * The version the reader reaches once this page has been read.
   */
  private long version;

  /**
   * The total number of packets; start and size place this page within it.
   */
  private int count;

  private int size;

  private int start;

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
