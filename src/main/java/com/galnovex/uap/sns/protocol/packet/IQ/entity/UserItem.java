package com.galnovex.uap.sns.protocol.packet.IQ.entity;

/** A user in the organisation or in a search: id and name. */
public class UserItem extends NamedItem {
  /**
   * Adds no fields; its own class keeps the packets' item types apart.
   */
  private static final long serialVersionUID = -2853566112649808086L;
}
