/*
 * Holds a list of VCardEntity cards under opcode 0x0402; the list starts null rather than empty.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.vcard;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

import java.util.List;

/** The cards of the user's roster. */
public class RosterVCardsPacket extends BasicJumpPacket {
  private static final long serialVersionUID = 1669227071582447127L;

  private List<VCardEntity> vcards;

  public List<VCardEntity> getVcards() {
    return vcards;
  }

  public void setVcards(List<VCardEntity> vcards) {
    this.vcards = vcards;
  }
}
