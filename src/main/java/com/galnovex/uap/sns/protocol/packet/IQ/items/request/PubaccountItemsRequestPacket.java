package com.galnovex.uap.sns.protocol.packet.IQ.items.request;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/** Asks for the public accounts that the user follows. */
public class PubaccountItemsRequestPacket extends BasicJumpPacket {
  /**
   * Carries only id, from and to; the opcode alone says what is asked.
   */
  private static final long serialVersionUID = -1480420402905066734L;
}
