package com.galnovex.uap.sns.protocol.packet.message;

/**
 * A copy of a message that the user sent from another device: its type is the original's, and
 * the receiver is whom the original went to.
 */
public class MessageCarbonPacket extends AbstractMessagePacket {
  private static final long serialVersionUID = -1863046127915092262L;

  /**
   * Whom the original message went to. The type is not preset here; it comes with the packet.
   */
  private String receiver;

  public String getReceiver() {
    return receiver;
  }

  public void setReceiver(String receiver) {
    this.receiver = receiver;
  }
}
