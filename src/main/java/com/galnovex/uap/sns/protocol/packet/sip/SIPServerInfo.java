/*
 * Serializable holder for a host and port, read back with no check on either.
 */
package com.galnovex.uap.sns.protocol.packet.sip;

import java.io.Serializable;

/** Where a call's SIP server is. */
public class SIPServerInfo implements Serializable {
  private static final long serialVersionUID = 2209262617302939021L;

  private String host;

  /**
   * Reads 0 when never set; no range check is made.
   */
  private int port;

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }
}
