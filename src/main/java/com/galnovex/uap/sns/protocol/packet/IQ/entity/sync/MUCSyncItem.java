package com.galnovex.uap.sns.protocol.packet.IQ.entity.sync;

import java.io.Serializable;

/** A group in a sync or a search: its id and name. */
public class MUCSyncItem implements Serializable {
  private static final long serialVersionUID = -2884931694104857333L;

  private String id;

  private String name;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
