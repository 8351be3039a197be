package com.galnovex.uap.sns.protocol.parser.rest.entity;

/**
 * One packet in a REST packet list: its opcode bytes in Base64 and its JSON body.
 */
public class PacketEntity {
  /**
   * Base64 text; util.Base64 turns it back into the opcode's bytes.
   */
  private String opcode;

  /**
   * JSON text, read by the opcode's deserializer.
   */
  private String body;

  public String getOpcode() {
    return opcode;
  }

  public void setOpcode(String opcode) {
    this.opcode = opcode;
  }

  public String getBody() {
    return body;
  }

  public void setBody(String body) {
    this.body = body;
  }
}
