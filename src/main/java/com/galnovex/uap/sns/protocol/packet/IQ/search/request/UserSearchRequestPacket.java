/*
 * Differs from SearchRequestPacket only in its type, which Header.OpCode sends as 0x0409.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.search.request;

/** Searches the users. */
public class UserSearchRequestPacket extends SearchRequestPacket {
  private static final long serialVersionUID = -2126640811898268404L;

  public UserSearchRequestPacket() {
  }

  public UserSearchRequestPacket(String keyword) {
    super(keyword);
  }
}
