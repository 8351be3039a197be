package com.galnovex.uap.sns.protocol.packet.message;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * A receipt for the message whose id it carries: {@link #STATE_ARRIVAL} from the server when it
 * has the message, {@link #STATE_READED} when the receiver has read it, no state when the
 * receiver's device has it; with the server's time (ms).
 */
public class MessageReceiptsPacket extends BasicJumpPacket {
  private static final long serialVersionUID = -4914312052950498123L;

  /**
   * The states are boxed so that a null state can stand for the receiver's device having the
   * message.
   */
  public static final Integer STATE_ARRIVAL = Integer.valueOf(1);

  public static final Integer STATE_READED = Integer.valueOf(2);

  /**
   * Null for the device receipt; compare against the constants with equals.
   */
  private Integer state;

  /**
   * Server time in milliseconds.
   */
  private long dateline;

  public MessageReceiptsPacket() {
  }

  public MessageReceiptsPacket(String id, String from, String to, Integer state) {
    super(from, to);
    setId(id);
    this.state = state;
  }

  public Integer getState() {
    return state;
  }

  public void setState(Integer state) {
    this.state = state;
  }

  public long getDateline() {
    return dateline;
  }

  public void setDateline(long dateline) {
    this.dateline = dateline;
  }
}
