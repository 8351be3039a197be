/*
 * Builds a map from every opcode to a deserializer once, in a private constructor behind one
 * shared instance. Callers fetch a deserializer by opcode, and each one parses JSON into its
 * opcode's packet class.
 */
package com.galnovex.uap.sns.protocol.parser.deserialize;

import com.alibaba.fastjson.JSON;
import com.galnovex.uap.sns.protocol.packet.Header;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.parser.deserialize.deserializer.Deserializer;

import java.util.EnumMap;
import java.util.Map;

/**
 * One deserializer per opcode: the JSON body into the opcode's packet class (fastjson). An empty
 * body gives the packet with its fields unset.
 */
public class DeserializerManager {
  private static final DeserializerManager INSTANCE = new DeserializerManager();

  /**
   * EnumMap keyed by opcode, filled only in the constructor and read afterwards.
   */
  private final Map<Header.OpCode, Deserializer> deserializers =
      new EnumMap<Header.OpCode, Deserializer>(Header.OpCode.class);

  private DeserializerManager() {
    for (final Header.OpCode opCode : Header.OpCode.values()) {
      // Each anonymous deserializer captures its own final opCode, so it parses into that opcode's
      // class.
      deserializers.put(opCode, new Deserializer() {
        @Override
        public JumpPacket deserialize(String json) {
          // Turning blank input into an empty object lets an opcode with no body still yield an
          // instance of its class.
          if (json == null || json.length() == 0) {
            json = "{}";
          }
          return JSON.parseObject(json, opCode.getPacketClass());
        }
      });
    }
  }

  public static DeserializerManager getInstance() {
    return INSTANCE;
  }

  /**
   * Returns null only for a null opcode, because the constructor stores an entry for every OpCode
   * value.
   */
  public Deserializer getDeserializer(Header.OpCode opCode) {
    return deserializers.get(opCode);
  }
}
