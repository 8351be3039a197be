/*
 * Carries only the parent department's id; the no-argument constructor leaves it null, to be set
 * through setParentId.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.organization;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/** Asks for a department's sub-departments and users. */
public class OrgItemsRequestPacket extends BasicJumpPacket {
  private static final long serialVersionUID = -8904914357542361009L;

  private String parentId;

  public OrgItemsRequestPacket() {
  }

  public OrgItemsRequestPacket(String parentId) {
    this.parentId = parentId;
  }

  public String getParentId() {
    return parentId;
  }

  public void setParentId(String parentId) {
    this.parentId = parentId;
  }
}
