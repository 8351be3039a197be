/*
 * Carries a notice about one member of a multi-user room: a jid, a type string, an affiliation, a
 * role and a name, each set and read through plain accessors. Equality, hashing and the text form
 * all build on the BasicJumpPacket base, so two notices match only when the base state and all
 * five fields match.
 */
package com.galnovex.uap.sns.protocol.packet.presence;

import com.galnovex.uap.sns.protocol.jump.version.SupportVersion;
import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.galnovex.uap.sns.protocol.packet.version.NewGenerationPacket1_1;

@SupportVersion(end = 2.1F)
public class PresenceMUCNotifyPacket extends BasicJumpPacket implements NewGenerationPacket1_1 {
  private static final long serialVersionUID = -7371649399046374640L;

  private String jid;

  private String type;

  private MucMemberItem.Affiliation affiliation;

  private MucMemberItem.Role role;

  private String name;

  public String getJid() {
    return jid;
  }

  public void setJid(String jid) {
    this.jid = jid;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public MucMemberItem.Affiliation getAffiliation() {
    return affiliation;
  }

  public void setAffiliation(MucMemberItem.Affiliation affiliation) {
    this.affiliation = affiliation;
  }

  public MucMemberItem.Role getRole() {
    return role;
  }

  public void setRole(MucMemberItem.Role role) {
    this.role = role;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    // Starts from the base hash and folds in each field as 31 times the running value plus the
    // field's hash, with null adding 0; with all five fields null the result is the base hash
    // times 31 to the fifth, wrapping on int overflow.
    int result = super.hashCode();
    result = prime * result + ((affiliation == null) ? 0 : affiliation.hashCode());
    result = prime * result + ((jid == null) ? 0 : jid.hashCode());
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    result = prime * result + ((role == null) ? 0 : role.hashCode());
    result = prime * result + ((type == null) ? 0 : type.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // Base state is compared first, and only then the exact runtime class, so a subclass instance
    // never equals an instance of this class.
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;
    PresenceMUCNotifyPacket other = (PresenceMUCNotifyPacket) obj;
    // Affiliation and role are compared by reference with !=, while the three strings use equals
    // and treat two nulls as equal.
    if (affiliation != other.affiliation)
      return false;
    if (jid == null) {
      if (other.jid != null)
        return false;
    } else if (!jid.equals(other.jid))
      return false;
    if (name == null) {
      if (other.name != null)
        return false;
    } else if (!name.equals(other.name))
      return false;
    if (role != other.role)
      return false;
    if (type == null) {
      if (other.type != null)
        return false;
    } else if (!type.equals(other.type))
      return false;
    return true;
  }

  @Override
  public String toString() {
    // The text also shows id, from and to, which are inherited from the base.
    return "PresenceMUCNotifyPacket [jid=" + jid + ", name=" + name + ", type=" + type
        + ", affiliation=" + affiliation + ", role=" + role + ", id=" + id + ", from=" + from
        + ", to=" + to + "]";
  }
}
