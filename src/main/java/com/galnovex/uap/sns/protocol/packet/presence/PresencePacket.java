package com.galnovex.uap.sns.protocol.packet.presence;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Presence: a user on or off line, or a subscription (roster or public account) asked for,
 * granted, cancelled or refused.
 */
public class PresencePacket extends BasicJumpPacket {
  private static final long serialVersionUID = -6201409926153284915L;

  /**
   * fastjson writes these constants by name, so their names are part of the protocol.
   */
  public static enum Type {
    available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed
  }

  /**
   * Defaults to available, so a presence sent without a type announces the user as online.
   */
  private Type type = Type.available;

  public PresencePacket() {
  }

  public PresencePacket(String to, Type type) {
    super(null, to);
    this.type = type;
  }

  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }
}
