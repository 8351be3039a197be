package com.galnovex.uap.sns.protocol.packet.IQ.organization;

import java.io.Serializable;

/** A department of the organisation: id and name. */
public class OrgItemEntity implements Serializable {
  private static final long serialVersionUID = 1887831994849606967L;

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
