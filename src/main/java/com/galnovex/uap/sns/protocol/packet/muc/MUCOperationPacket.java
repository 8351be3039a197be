package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * A change of a group, sent to the group's JID (to the group service's domain to create one):
 * create it with a name and members, rename it, invite members or kick them. The server
 * answers with the group's {@link MUCInfoPacket}.
 */
public class MUCOperationPacket extends BasicJumpPacket {
  private static final long serialVersionUID = -8116032771539316112L;

  /**
   * fastjson writes these constants by name, so renaming one changes what goes on the wire.
   */
  public static enum Operation {
    create, rename, invite, kick
  }

  private Operation operation;

  /**
   * The new name, for create and rename.
   */
  private String name;

  /**
   * Starts empty rather than null, so members can be added straight away; rename sends it empty.
   */
  private List<String> members = new ArrayList<String>();

  public Operation getOperation() {
    return operation;
  }

  public void setOperation(Operation operation) {
    this.operation = operation;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<String> getMembers() {
    return members;
  }

  public void setMembers(List<String> members) {
    this.members = members;
  }
}
