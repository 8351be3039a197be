package com.galnovex.uap.sns.protocol.packet.IQ.entity;

/** A public account: its id and name. */
public class PubaccountItem extends NamedItem {
  /**
   * Adds no fields; its own class keeps the packets' item types apart.
   */
  private static final long serialVersionUID = -2696193672769808921L;
}
