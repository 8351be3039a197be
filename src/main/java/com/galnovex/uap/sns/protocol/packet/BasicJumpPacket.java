/*
 * Holds the id, from and to fields that the packet classes here build on, and bases equality,
 * hashing and toString on them. equals and hashCode read only these three fields, so two instances
 * of one sub class that differ only in their own fields compare equal.
 */
package com.galnovex.uap.sns.protocol.packet;

/**
 * Base of the packets: id, from and to. Two packets are equal when they are of one class and
 * these fields are equal; sub classes add their own fields.
 */
public class BasicJumpPacket implements JumpPacket {
  private static final long serialVersionUID = 2385917430251126491L;

  protected String id;

  protected String from;

  protected String to;

  public BasicJumpPacket() {
  }

  public BasicJumpPacket(String from, String to) {
    this.from = from;
    this.to = to;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public void setId(String id) {
    this.id = id;
  }

  @Override
  public String getFrom() {
    return from;
  }

  @Override
  public void setFrom(String from) {
    this.from = from;
  }

  @Override
  public String getTo() {
    return to;
  }

  @Override
  public void setTo(String to) {
    this.to = to;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // A null field adds 0, so with all three fields null the result is 31 * (31 * (31 * 1)) =
    // 29791.
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    result = prime * result + ((from == null) ? 0 : from.hashCode());
    result = prime * result + ((to == null) ? 0 : to.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // Comparing getClass() instead of using instanceof keeps packets of different sub classes
    // unequal even when id, from and to match.
    if (obj == null || getClass() != obj.getClass())
      return false;
    BasicJumpPacket other = (BasicJumpPacket) obj;
    return same(id, other.id) && same(from, other.from) && same(to, other.to);
  }

  private static boolean same(String a, String b) {
    // Two nulls count as the same; a null and a non-null do not.
    return a == null ? b == null : a.equals(b);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + " [id=" + id + ", from=" + from + ", to=" + to + "]";
  }
}
