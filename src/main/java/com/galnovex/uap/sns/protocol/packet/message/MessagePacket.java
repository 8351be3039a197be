/*
 * Both constructors fix the conversation kind to chat, so callers building a one-to-one message
 * never pass it themselves.
 */
package com.galnovex.uap.sns.protocol.packet.message;

/** A one-to-one chat message. */
public class MessagePacket extends AbstractMessagePacket {
  private static final long serialVersionUID = 6613458229811452013L;

  public MessagePacket() {
    setType(Type.chat);
  }

  public MessagePacket(String from, String to, ContentType contentType, String content,
      boolean receipts) {
    super(from, to, Type.chat, contentType, content, receipts);
  }
}
