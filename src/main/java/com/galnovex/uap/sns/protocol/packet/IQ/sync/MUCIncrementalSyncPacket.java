package com.galnovex.uap.sns.protocol.packet.IQ.sync;

import com.galnovex.uap.sns.protocol.packet.IQ.entity.sync.MUCSyncItem;

/** The sync of the user's groups. */
public class MUCIncrementalSyncPacket extends IncrementalSyncPacket<MUCSyncItem> {
  /**
   * Items are MUCSyncItem; removes carry ids of the kind in their id field.
   */
  private static final long serialVersionUID = -5617360296474606906L;
}
