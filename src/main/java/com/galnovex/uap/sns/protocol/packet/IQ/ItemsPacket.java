package com.galnovex.uap.sns.protocol.packet.IQ;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

import java.util.ArrayList;
import java.util.List;

/** A packet that carries a list of items (a result, or what a sync reports). */
public abstract class ItemsPacket<T> extends BasicJumpPacket {
  private static final long serialVersionUID = -716245410830566105L;

  /**
   * Starts as an empty list, so getItems is not null until setItems(null).
   */
  private List<T> items = new ArrayList<T>();

  public List<T> getItems() {
    return items;
  }

  /**
   * Stores the given list itself, not a copy.
   */
  public void setItems(List<T> items) {
    this.items = items;
  }
}
