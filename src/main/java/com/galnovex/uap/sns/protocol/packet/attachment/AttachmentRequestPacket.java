/*
 * A request for one range of a folder listing. The three-argument constructor sets the range and
 * the owner and leaves dirId null and ts 0, so by default it asks for every entry.
 */
package com.galnovex.uap.sns.protocol.packet.attachment;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Asks for the entries start to end of an owner's folder, changed since ts (ms, 0 for all).
 * Answered by an {@link AttachmentResultPacket}.
 */
public class AttachmentRequestPacket extends BasicJumpPacket {
  private static final long serialVersionUID = 1408617297420151474L;

  /**
   * start and end are plain ints that are not checked here; a packet built with the no-argument
   * constructor has both set to 0.
   */
  private int start;

  private int end;

  private String owner;

  private String dirId;

  /**
   * A primitive long cannot be absent, so 0 is the value that asks for all entries.
   */
  private long ts;

  public AttachmentRequestPacket() {
  }

  public AttachmentRequestPacket(int start, int end, String owner) {
    this.start = start;
    this.end = end;
    this.owner = owner;
  }

  public int getStart() {
    return start;
  }

  public void setStart(int start) {
    this.start = start;
  }

  public int getEnd() {
    return end;
  }

  public void setEnd(int end) {
    this.end = end;
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public String getDirId() {
    return dirId;
  }

  public void setDirId(String dirId) {
    this.dirId = dirId;
  }

  public long getTs() {
    return ts;
  }

  public void setTs(long ts) {
    this.ts = ts;
  }
}
