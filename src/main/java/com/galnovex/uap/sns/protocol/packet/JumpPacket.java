package com.galnovex.uap.sns.protocol.packet;

import java.io.Serializable;

/**
 * A packet of the IM protocol: an id that a reply carries back, and the sender and receiver
 * addresses (JIDs). Each kind has its opcode in {@link Header.OpCode}.
 */
public interface JumpPacket extends Serializable {
  /**
   * Packets are Serializable, so an implementation's field types must be serializable as well.
   */
  String getId();

  void setId(String id);

  String getFrom();

  void setFrom(String from);

  String getTo();

  void setTo(String to);
}
