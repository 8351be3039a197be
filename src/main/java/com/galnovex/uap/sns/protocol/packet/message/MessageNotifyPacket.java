package com.galnovex.uap.sns.protocol.packet.message;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/** The server's word that offline messages wait to be pulled over HTTP. */
public class MessageNotifyPacket extends BasicJumpPacket {
  /**
   * No fields: receiving the packet is itself the signal to pull.
   */
  private static final long serialVersionUID = 3090213391591870147L;
}
