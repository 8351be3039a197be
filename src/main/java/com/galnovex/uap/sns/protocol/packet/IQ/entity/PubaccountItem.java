package com.galnovex.uap.sns.protocol.packet.IQ.entity;

import java.io.Serializable;

/** A public account: its id and name. */
public class PubaccountItem implements Serializable {
  private static final long serialVersionUID = 2796939183690271621L;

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
