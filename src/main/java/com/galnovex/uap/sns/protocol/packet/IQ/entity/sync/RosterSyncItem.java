package com.galnovex.uap.sns.protocol.packet.IQ.entity.sync;

import java.io.Serializable;

/** A roster entry in a sync: the contact's JID and the name given to it. */
public class RosterSyncItem implements Serializable {
  private static final long serialVersionUID = 2417656943284919073L;

  /**
   * Not a NamedItem: the JID keys the entry, and a roster sync's removes list JIDs.
   */
  private String jid;

  private String name;

  public String getJid() {
    return jid;
  }

  public void setJid(String jid) {
    this.jid = jid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
