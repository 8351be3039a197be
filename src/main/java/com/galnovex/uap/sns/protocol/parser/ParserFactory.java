package com.galnovex.uap.sns.protocol.parser;

/**
 * The encoder and decoder that the connection and the offline-message pull use.
 */
public class ParserFactory {
  /**
   * One encoder and one decoder shared by the whole process, built when this class loads.
   */
  private static final PacketEncoder ENCODER = new DefaultPacketEncoder();

  private static final PacketDecoder DECODER = new DefaultPacketDecoder();

  public static PacketEncoder getDefaultEncoder() {
    return ENCODER;
  }

  public static PacketDecoder getDefaultDecoder() {
    return DECODER;
  }
}
