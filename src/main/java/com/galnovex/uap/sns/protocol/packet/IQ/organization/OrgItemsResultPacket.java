/*
 * Holds one level of the organisation under opcode 0x0404: the parent's id and name, plus separate
 * lists of child departments and users.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.organization;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;

import java.util.List;

/** A department (id and name) with its sub-departments and users. */
public class OrgItemsResultPacket extends BasicJumpPacket {
  private static final long serialVersionUID = 4560969452512342711L;

  private String parentId;

  private String parentName;

  /**
   * Unlike ItemsPacket, both lists here start null, so a reader must handle null as well as an
   * empty list.
   */
  private List<OrgItemEntity> orgItems;

  private List<UserItem> userItems;

  public String getParentId() {
    return parentId;
  }

  public void setParentId(String parentId) {
    this.parentId = parentId;
  }

  public String getParentName() {
    return parentName;
  }

  public void setParentName(String parentName) {
    this.parentName = parentName;
  }

  public List<OrgItemEntity> getOrgItems() {
    return orgItems;
  }

  public void setOrgItems(List<OrgItemEntity> orgItems) {
    this.orgItems = orgItems;
  }

  public List<UserItem> getUserItems() {
    return userItems;
  }

  public void setUserItems(List<UserItem> userItems) {
    this.userItems = userItems;
  }
}
