package com.galnovex.uap.sns.protocol.parser.deserialize.deserializer;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

/** A packet from its JSON body. */
public interface Deserializer {
  /**
   * json may be null or empty; the managed deserializers then return a packet with its fields
   * unset.
   */
  JumpPacket deserialize(String json);
}
