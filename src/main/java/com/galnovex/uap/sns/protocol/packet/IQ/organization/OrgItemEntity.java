package com.galnovex.uap.sns.protocol.packet.IQ.organization;

import com.galnovex.uap.sns.protocol.packet.IQ.entity.NamedItem;

/** A department of the organisation: id and name. */
public class OrgItemEntity extends NamedItem {
  /**
   * Adds no fields; its own class keeps departments apart from UserItem.
   */
  private static final long serialVersionUID = 1687683314220863904L;
}
