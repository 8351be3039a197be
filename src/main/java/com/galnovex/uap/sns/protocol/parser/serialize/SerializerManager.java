package com.galnovex.uap.sns.protocol.parser.serialize;

import com.alibaba.fastjson.JSON;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;

import java.nio.charset.Charset;

/**
 * Every packet's body is its JSON (fastjson, the bean's properties, nulls left out) in UTF-8.
 */
public class SerializerManager {
  /**
   * Fixed so that bodies do not depend on the device's default charset.
   */
  private static final Charset UTF8 = Charset.forName("UTF-8");

  private static final Serializer JSON_SERIALIZER = new Serializer() {
    @Override
    public byte[] serialize(JumpPacket packet) {
      return JSON.toJSONString(packet).getBytes(UTF8);
    }
  };

  /**
   * The same JSON serializer for every packet; the argument does not choose one.
   */
  public static Serializer getSerializer(JumpPacket packet) {
    return JSON_SERIALIZER;
  }
}
