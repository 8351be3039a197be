package com.galnovex.uap.sns.protocol.packet.stream;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * The server's last word before it closes the connection, such as "conflict" when the same
 * user logs in again elsewhere.
 */
public class StreamErrorPacket extends BasicJumpPacket {
  private static final long serialVersionUID = -5262870546094930911L;

  /**
   * Why the connection closes, for example "conflict"; null when the JSON carries none.
   */
  private String condition;

  public StreamErrorPacket() {
  }

  public StreamErrorPacket(String condition) {
    this.condition = condition;
  }

  public String getCondition() {
    return condition;
  }

  public void setCondition(String condition) {
    this.condition = condition;
  }
}
