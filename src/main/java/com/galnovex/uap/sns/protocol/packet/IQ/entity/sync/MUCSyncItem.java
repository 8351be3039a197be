package com.galnovex.uap.sns.protocol.packet.IQ.entity.sync;

import com.galnovex.uap.sns.protocol.packet.IQ.entity.NamedItem;

/** A group in a sync or a search: its id and name. */
public class MUCSyncItem extends NamedItem {
  /**
   * Adds no fields; its own class keeps the packets' item types apart.
   */
  private static final long serialVersionUID = -4590706812131548559L;
}
