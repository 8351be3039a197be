package com.galnovex.uap.sns.protocol.packet.message;

/** A message of a public account to its followers. */
public class PubAccountMessagePacket extends AbstractMessagePacket {
  private static final long serialVersionUID = 4436186010548187452L;

  public PubAccountMessagePacket() {
    // Preset so a decoded packet without a type counts as a public-account message.
    setType(Type.pubaccount);
  }
}
