package com.galnovex.uap.sns.protocol.packet.message;

/**
 * A group message: sent to the group's JID; the server hands it on to the members from the
 * group's JID with the sender as the resource.
 */
public class MUCMessagePacket extends AbstractMessagePacket {
  private static final long serialVersionUID = -2318730185432650879L;

  public MUCMessagePacket() {
    // Preset so a packet filled in by the deserializer is a group chat even when its JSON has no
    // type.
    setType(Type.groupchat);
  }

  public MUCMessagePacket(String to, ContentType contentType, String content) {
    // from is left null and receipts are never asked for on a group message built this way.
    super(null, to, Type.groupchat, contentType, content, false);
  }

  /** A message of a group's history: its id, sender, receiver, content and the server's time. */
  public MUCMessagePacket(String id, String from, String to, ContentType contentType,
      String content, boolean receipts, Long dateline) {
    super(from, to, Type.groupchat, contentType, content, receipts);
    setId(id);
    // A null dateline leaves the time at 0.
    if (dateline != null) {
      setDateline(dateline.longValue());
    }
  }
}
