package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;

import java.util.List;

/**
 * A group as it stands, from the group's JID: its name and members. The server sends it as the
 * answer to a {@link MUCOperationPacket}, to one sent to the group with nothing set, and when a
 * group the user is in changes.
 */
public class MUCInfoPacket extends BasicJumpPacket {
  private static final long serialVersionUID = 4203370470377146934L;

  /**
   * The group's current name.
   */
  private String name;

  /**
   * The whole member list as it stands, not a change; null when the JSON carries none.
   */
  private List<MucMemberItem> members;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<MucMemberItem> getMembers() {
    return members;
  }

  public void setMembers(List<MucMemberItem> members) {
    this.members = members;
  }
}
