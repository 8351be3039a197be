package org.jump;

/**
 * Stand-in for the IM transport library org.jump, which no registry serves: a small working
 * replacement with only what the IM code calls (see README, "Stand-ins").
 * <p>Told of each receipt: the id of the message it is for, its state and the server's time.
 */
public interface ReceiptReceivedListener {
  void onReceiptReceived(String packetId, Integer state, long dateline);
}
