package com.galnovex.uap.sns.protocol.packet.IQ.sync;

import com.galnovex.uap.sns.protocol.packet.IQ.entity.sync.RosterSyncItem;

/** The sync of the user's roster (ids of removed entries are JIDs). */
public class RosterIncrementalSyncPacket extends IncrementalSyncPacket<RosterSyncItem> {
  /**
   * RosterSyncItem has no id field, so its jid is what removes refer to.
   */
  private static final long serialVersionUID = 6904780683009262530L;
}
