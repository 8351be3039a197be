/*
 * Builds a reverse index from each packet class to its Header.OpCode once, when the class loads,
 * and uses it to turn a packet into the four opcode bytes for its header.
 */
package com.galnovex.uap.sns.protocol;

import com.galnovex.uap.sns.protocol.packet.Header;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;

import java.util.HashMap;
import java.util.Map;

/**
 * From a packet's class to its opcode ({@link Header.OpCode} holds the table).
 */
public class OpcodeMapper {
  private static final Map<Class<? extends JumpPacket>, Header.OpCode> OPCODES =
      new HashMap<Class<? extends JumpPacket>, Header.OpCode>();

  static {
    for (Header.OpCode opCode : Header.OpCode.values()) {
      OPCODES.put(opCode.getPacketClass(), opCode);
    }
  }

  public static byte[] getOpCodeBytesByPacket(JumpPacket packet) {
    // The lookup uses the exact runtime class, so a subclass of a listed packet class finds no
    // entry and throws below.
    Header.OpCode opCode = OPCODES.get(packet.getClass());
    if (opCode == null) {
      throw new IllegalArgumentException("no opcode for packet " + packet.getClass().getName());
    }
    return opCode.getBytes();
  }
}
