package org.jump;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.util.IDMaker;

import org.jump.filter.PacketFilter;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the IM transport library org.jump, which no registry serves: a small working
 * replacement with only what the IM code calls (see README, "Stand-ins").
 * <p>A connection to the IM server: connect, log in, send packets, wait for replies
 * ({@link PacketCollector}) and hand received packets to the listeners whose filter accepts them
 * (in order, on one thread of the connection's, which also runs {@link #schedule}). What is
 * scheduled and not run yet ends with the connection.
 */
public abstract class JUMPConnection {
  protected final ConnectionConfiguration config;

  protected final CopyOnWriteArrayList<ConnectionListener> connectionListeners =
      new CopyOnWriteArrayList<ConnectionListener>();

  private final Map<PacketListener, PacketFilter> packetListeners =
      new ConcurrentHashMap<PacketListener, PacketFilter>();

  private final CopyOnWriteArrayList<PacketCollector> collectors =
      new CopyOnWriteArrayList<PacketCollector>();

  private final Set<ScheduledFuture<?>> scheduled = new HashSet<ScheduledFuture<?>>();

  private final ScheduledExecutorService executor =
      Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
          Thread thread = new Thread(r, "jump-listeners");
          thread.setDaemon(true);
          return thread;
        }
      });

  protected JUMPConnection(ConnectionConfiguration config) {
    this.config = config;
  }

  public abstract void connect() throws Exception;

  public abstract void login(String user, String token, String resource) throws JUMPException;

  public abstract void loginAnonymously() throws JUMPException;

  public abstract void disconnect();

  public abstract boolean isConnected();

  public abstract boolean isAuthenticated();

  /** The full JID that the session is bound to, or null before a login. */
  public abstract String getUser();

  public abstract void sendPacket(JumpPacket packet) throws JUMPException.NotConnectedException;

  /** Null is ignored. */
  public void addConnectionListener(ConnectionListener listener) {
    if (listener != null) {
      connectionListeners.addIfAbsent(listener);
    }
  }

  public void removeConnectionListener(ConnectionListener listener) {
    if (listener != null) {
      connectionListeners.remove(listener);
    }
  }

  public void addPacketListener(PacketListener listener, PacketFilter filter) {
    packetListeners.put(listener, filter);
  }

  public void removePacketListener(PacketListener listener) {
    packetListeners.remove(listener);
  }

  /** Sends a request (given an id when it has none) and returns what waits for its reply. */
  public PacketCollector createPacketCollectorAndSend(JumpPacket packet)
      throws JUMPException.NotConnectedException {
    if (packet.getId() == null || packet.getId().length() == 0) {
      packet.setId(IDMaker.makeId());
    }
    PacketCollector collector = new PacketCollector(this, packet.getId());
    collectors.add(collector);
    try {
      sendPacket(packet);
    } catch (JUMPException.NotConnectedException e) {
      removePacketCollector(collector);
      throw e;
    }
    return collector;
  }

  void removePacketCollector(PacketCollector collector) {
    collectors.remove(collector);
  }

  public ScheduledFuture<?> schedule(final Runnable command, long delay, TimeUnit unit) {
    final ScheduledFuture<?>[] future = new ScheduledFuture<?>[1];
    synchronized (scheduled) {
      future[0] = executor.schedule(new Runnable() {
        @Override
        public void run() {
          synchronized (scheduled) {
            scheduled.remove(future[0]);
          }
          command.run();
        }
      }, delay, unit);
      scheduled.add(future[0]);
    }
    return future[0];
  }

  /** Cancels what is scheduled and has not run yet: the connection closed. */
  protected void cancelScheduled() {
    synchronized (scheduled) {
      for (ScheduledFuture<?> future : scheduled) {
        future.cancel(false);
      }
      scheduled.clear();
    }
  }

  /** A received packet: to the collectors, then to each listener whose filter accepts it. */
  protected void processPacket(final JumpPacket packet) {
    for (PacketCollector collector : collectors) {
      collector.processPacket(packet);
    }
    for (final Map.Entry<PacketListener, PacketFilter> entry : packetListeners.entrySet()) {
      if (entry.getValue() == null || entry.getValue().accept(packet)) {
        executor.execute(new Runnable() {
          @Override
          public void run() {
            try {
              entry.getKey().processPacket(packet);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
      }
    }
  }
}
