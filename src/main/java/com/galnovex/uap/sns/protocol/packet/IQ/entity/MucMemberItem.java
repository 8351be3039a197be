/*
 * A serializable holder for one group member; the two enums limit affiliation and role to fixed
 * sets of values, and each field stays null until it is set.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.entity;

import java.io.Serializable;

/** A member of a group: JID, name, standing in the group and role in it. */
public class MucMemberItem implements Serializable {
  private static final long serialVersionUID = 3978013640187225370L;

  /**
   * Both enums include none, so an explicit none stays distinct from a field left null.
   */
  public static enum Affiliation {
    owner, admin, member, none
  }

  public static enum Role {
    moderator, participant, visitor, none
  }

  private String jid;

  private String name;

  private Affiliation affiliation;

  private Role role;

  public String getJid() {
    return jid;
  }

  public void setJid(String jid) {
    this.jid = jid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Affiliation getAffiliation() {
    return affiliation;
  }

  public void setAffiliation(Affiliation affiliation) {
    this.affiliation = affiliation;
  }

  public Role getRole() {
    return role;
  }

  public void setRole(Role role) {
    this.role = role;
  }
}
