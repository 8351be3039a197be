package com.galnovex.uap.sns.protocol.packet.stream;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * The answer to a request that failed, with the request's id: a code (4010 a refused login, 501
 * a request the server does not serve) and a message.
 */
public class ErrorPacket extends BasicJumpPacket {
  private static final long serialVersionUID = 8860346018316725416L;

  /**
   * 4010 for a refused login, 501 for a request the server does not serve.
   */
  private int code;

  private String message;

  public ErrorPacket() {
  }

  /**
   * The id is the failed request's, so the sender can match the error to it.
   */
  public ErrorPacket(String id, int code, String message) {
    setId(id);
    this.code = code;
    this.message = message;
  }

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
