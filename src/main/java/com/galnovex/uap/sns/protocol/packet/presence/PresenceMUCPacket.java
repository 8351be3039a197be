/*
 * Describes a presence for a multi-user room whose type starts as TYPE_AVAILABLE, which is null,
 * so a packet with no type set reads as available.
 */
package com.galnovex.uap.sns.protocol.packet.presence;

import com.galnovex.uap.sns.protocol.jump.version.SupportVersion;
import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * @desc <p>IM presence MUC packet</p>
 */
@SupportVersion(end = 2.1F)
public class PresenceMUCPacket extends BasicJumpPacket {
  public static final String XMLNS = "http://jabber.org/protocol/muc";

  public static final String TYPE_AVAILABLE = null;

  public static final String TYPE_UNAVAILABLE = "unavailable";

  private static final long serialVersionUID = -112967904895139294L;

  private String type = TYPE_AVAILABLE;

  public PresenceMUCPacket() {
    super();
  }

  public PresenceMUCPacket(String room, String nickname, String type) {
    // Joins room and nickname with a slash, so "lobby" and "amy" give "lobby/amy", and passes that
    // with null to the base constructor.
    super(null, room + "/" + nickname);
    this.type = type;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
}
