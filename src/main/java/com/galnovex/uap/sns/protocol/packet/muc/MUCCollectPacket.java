package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/** Adds the group it is sent to to the user's collected groups, or removes it. */
public class MUCCollectPacket extends BasicJumpPacket {
  private static final long serialVersionUID = 1781450951206536187L;

  public static enum Type {
    add, remove
  }

  /**
   * Null until set; the group itself is the packet's receiver, not a field here.
   */
  private Type type;

  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }
}
