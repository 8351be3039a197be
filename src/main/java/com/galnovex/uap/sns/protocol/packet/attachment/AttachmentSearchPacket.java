package com.galnovex.uap.sns.protocol.packet.attachment;

import com.galnovex.uap.sns.protocol.packet.IQ.search.request.SearchRequestPacket;

/** Searches an owner's cloud disk for files by a keyword. */
public class AttachmentSearchPacket extends SearchRequestPacket {
  private static final long serialVersionUID = -1021851402367418706L;

  /**
   * The only field it adds to the keyword search; it has only the no-arg constructor.
   */
  private String owner;

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }
}
