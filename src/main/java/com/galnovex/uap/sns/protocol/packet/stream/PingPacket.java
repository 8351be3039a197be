package com.galnovex.uap.sns.protocol.packet.stream;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/** Keep-alive: the other side answers a ping with a ping of the same id. */
public class PingPacket extends BasicJumpPacket {
  /**
   * No fields: only the id matters, because the answer repeats it.
   */
  private static final long serialVersionUID = -3447281512730364671L;
}
