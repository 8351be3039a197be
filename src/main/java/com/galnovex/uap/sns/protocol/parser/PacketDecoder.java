package com.galnovex.uap.sns.protocol.parser;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.parser.rest.entity.PacketList;

/**
 * <p><code>PacketDecoder</code> decodes binary data into a {@link JumpPacket}.
 *    sub class may have different decode logic, e.g. decrypt the packet bytes,
 *    deserialize.</p> 
 *   
 */
public interface PacketDecoder {
  
  /**
   * Takes a whole packet: header bytes followed by body bytes.
   */
  JumpPacket decode(byte[] packet);

  /**
   * Takes the header and body as separate arrays.
   */
  JumpPacket decode(byte[] headerInBytes, byte[] bodyInBytes);

  /**
   * Decodes a JSON list of packets.
   */
  PacketList decode(String json);
  
  /**
   * decompress compressed data
   */
  String decompress(byte[] data);
}
