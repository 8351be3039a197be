package com.galnovex.uap.sns.protocol.packet.IQ.sync;

import com.galnovex.uap.sns.protocol.packet.IQ.ItemsPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * A sync of a list between the client and the server: the entries added or changed (items) and
 * the ids of those removed. The client sends what it holds; the server answers in kind with what
 * differs.
 */
public abstract class IncrementalSyncPacket<T> extends ItemsPacket<T> {
  private static final long serialVersionUID = 2766617416271094428L;

  /**
   * Starts empty, like items. It stores ids only, not whole entries.
   */
  private List<String> removes = new ArrayList<String>();

  /**
   * Adds to getItems(), so after setItems(null) this throws NullPointerException; addRemove does
   * the same after setRemoves(null).
   */
  public void addItem(T item) {
    getItems().add(item);
  }

  public void addRemove(String id) {
    removes.add(id);
  }

  public List<String> getRemoves() {
    return removes;
  }

  public void setRemoves(List<String> removes) {
    this.removes = removes;
  }
}
