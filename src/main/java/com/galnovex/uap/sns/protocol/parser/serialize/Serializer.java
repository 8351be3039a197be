package com.galnovex.uap.sns.protocol.parser.serialize;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

/** A packet's body on the wire. */
public interface Serializer {
  /**
   * The body's bytes; SerializerManager gives UTF-8 JSON.
   */
  byte[] serialize(JumpPacket packet);
}
