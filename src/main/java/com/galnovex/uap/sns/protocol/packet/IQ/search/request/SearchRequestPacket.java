/*
 * Abstract base that holds the search keyword; concrete search packets pass it through the
 * protected constructors, and it stays null with the no-argument one.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.search.request;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/** A search by a keyword. */
public abstract class SearchRequestPacket extends BasicJumpPacket {
  private static final long serialVersionUID = 3524400938536405867L;

  private String keyword;

  protected SearchRequestPacket() {
  }

  protected SearchRequestPacket(String keyword) {
    this.keyword = keyword;
  }

  public String getKeyword() {
    return keyword;
  }

  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }
}
