package org.jump;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;

import org.jump.filter.JumpReplyFilter;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the IM transport library org.jump, which no registry serves: a small working
 * replacement with only what the IM code calls (see README, "Stand-ins").
 * <p>Hands each {@link MessageReceiptsPacket} that a connection receives to the receipt
 * listeners: the id of the message, the state and the server's time.
 */
public class DeliveryReceiptManager {
  private static final Map<JUMPConnection, DeliveryReceiptManager> INSTANCES =
      new WeakHashMap<JUMPConnection, DeliveryReceiptManager>();

  private final CopyOnWriteArraySet<ReceiptReceivedListener> listeners =
      new CopyOnWriteArraySet<ReceiptReceivedListener>();

  private DeliveryReceiptManager(JUMPConnection connection) {
    connection.addPacketListener(new PacketListener() {
      @Override
      public void processPacket(JumpPacket packet) {
        MessageReceiptsPacket receipt = (MessageReceiptsPacket) packet;
        for (ReceiptReceivedListener listener : listeners) {
          listener.onReceiptReceived(receipt.getId(), receipt.getState(), receipt.getDateline());
        }
      }
    }, new JumpReplyFilter(MessageReceiptsPacket.class));
  }

  public static synchronized DeliveryReceiptManager getInstanceFor(JUMPConnection connection) {
    DeliveryReceiptManager manager = INSTANCES.get(connection);
    if (manager == null) {
      manager = new DeliveryReceiptManager(connection);
      INSTANCES.put(connection, manager);
    }
    return manager;
  }

  public void addReceiptReceivedListener(ReceiptReceivedListener listener) {
    listeners.add(listener);
  }
}
