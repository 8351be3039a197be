package com.galnovex.uap.sns.protocol.parser;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

/**
 * <p><code>PacketEncoder</code> encodes a {@link JumpPacket} into binary data.
 *    sub class may have different encode logic, e.g. encrypt the packet bytes.</p> 
 *   
 */
public interface PacketEncoder {
  byte[] encode(JumpPacket packet);
  
  /**
   * In DefaultPacketEncoder the flag goes into the header, and encode(packet) passes 0.
   */
  byte[] encode(int flag, JumpPacket packet);

  /**
   * compress data
   */
  byte[] compress(String data);
  
  
}
