/*
 * A serializable bean of four string fields, each null until set; VCardPacket carries one card and
 * RosterVCardsPacket carries a list of them.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.vcard;

import java.io.Serializable;

/** A user's card: id, name, avatar (its URL or attachment id) and mobile number. */
public class VCardEntity implements Serializable {
  private static final long serialVersionUID = -2383090765999836425L;

  private String userId;

  private String name;

  /**
   * A single string holds either form, and the field itself does not mark which of the two it
   * holds.
   */
  private String avatar;

  private String mobile;

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getAvatar() {
    return avatar;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public String getMobile() {
    return mobile;
  }

  public void setMobile(String mobile) {
    this.mobile = mobile;
  }
}
