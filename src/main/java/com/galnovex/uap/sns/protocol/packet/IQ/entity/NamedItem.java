/*
 * A serializable base for entries known by an id and a name; PubaccountItem, UserItem, MUCSyncItem
 * and OrgItemEntity extend it without adding fields.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.entity;

import java.io.Serializable;

/** An entry known by an id and a name. */
public class NamedItem implements Serializable {
  private static final long serialVersionUID = 1952197600259446641L;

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
