/*
 * Differs from SearchRequestPacket only in its type, which Header.OpCode sends as 0x0407.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.search.request;

/** Searches the public accounts. */
public class PubaccountSearchRequestPacket extends SearchRequestPacket {
  private static final long serialVersionUID = 1996078816425093199L;

  public PubaccountSearchRequestPacket() {
  }

  public PubaccountSearchRequestPacket(String keyword) {
    super(keyword);
  }
}
