/*
 * Differs from SearchRequestPacket only in its type, which Header.OpCode sends as 0x040B.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.search.request;

/** Searches the groups. */
public class MUCSearchRequestPacket extends SearchRequestPacket {
  private static final long serialVersionUID = -4056164452958245472L;

  public MUCSearchRequestPacket() {
  }

  public MUCSearchRequestPacket(String keyword) {
    super(keyword);
  }
}
