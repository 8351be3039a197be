package com.galnovex.uap.sns.protocol.packet.IQ.vcard;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Cards: of type user it asks for the card of the user it is sent to, and the answer carries it;
 * of type update it carries the user's own changed card; of type roster it asks for the cards of
 * the whole roster, answered by a {@link RosterVCardsPacket}.
 */
public class VCardPacket extends BasicJumpPacket {
  private static final long serialVersionUID = -4630245711961766020L;

  public static enum Type {
    /**
     * Lower-case constant names like the other packet enums; renaming one changes its name().
     */
    user, update, roster
  }

  /**
   * The same class serves as request and answer; type and vcard tell them apart.
   */
  private Type type;

  private VCardEntity vcard;

  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  public VCardEntity getVcard() {
    return vcard;
  }

  public void setVcard(VCardEntity vcard) {
    this.vcard = vcard;
  }
}
