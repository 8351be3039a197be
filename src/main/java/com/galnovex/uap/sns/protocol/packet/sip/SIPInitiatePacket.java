/*
 * Serializable packet body holding the call type and the invitee list. Invitees can be appended
 * one at a time or the whole list can be replaced.
 */
package com.galnovex.uap.sns.protocol.packet.sip;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

import java.util.ArrayList;
import java.util.List;

/** A call started with the invitees: type 1 from a one-to-one chat, 2 from a group. */
public class SIPInitiatePacket extends BasicJumpPacket {
  private static final long serialVersionUID = -6590263339437957546L;

  /**
   * Starts empty rather than null, so addInvitee works at once; after setInvitees(null),
   * addInvitee would throw.
   */
  private List<String> invitees = new ArrayList<String>();

  /**
   * Any int is accepted; an unset type reads 0.
   */
  private int type;

  public void addInvitee(String invitee) {
    invitees.add(invitee);
  }

  public List<String> getInvitees() {
    return invitees;
  }

  public void setInvitees(List<String> invitees) {
    this.invitees = invitees;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }
}
