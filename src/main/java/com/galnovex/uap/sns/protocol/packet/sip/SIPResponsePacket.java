package com.galnovex.uap.sns.protocol.packet.sip;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/** The answer to a call: the SIP server to meet on. */
public class SIPResponsePacket extends BasicJumpPacket {
  private static final long serialVersionUID = 7474474330839018227L;

  /**
   * Host and port of the SIP server the call meets on; null until set.
   */
  private SIPServerInfo server;

  public SIPResponsePacket() {
  }

  public SIPResponsePacket(String from, String to) {
    super(from, to);
  }

  public SIPServerInfo getServer() {
    return server;
  }

  public void setServer(SIPServerInfo server) {
    this.server = server;
  }
}
