package com.galnovex.uap.sns.protocol.packet.stream;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Login: from the user's id with a token and the device's resource (no user and no token for an
 * anonymous login). The server answers it with the same kind of packet, sent to the full JID that
 * the session is bound to, or with an {@link ErrorPacket}.
 */
public class AuthPacket extends BasicJumpPacket {
  private static final long serialVersionUID = 5502784219635440375L;

  /**
   * Null for an anonymous login, as is the user id.
   */
  private String token;

  /**
   * Names this device within the full JID that the session is bound to.
   */
  private String resource;

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getResource() {
    return resource;
  }

  public void setResource(String resource) {
    this.resource = resource;
  }
}
