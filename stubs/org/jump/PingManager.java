package org.jump;

import com.galnovex.uap.sns.protocol.packet.stream.PingPacket;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the IM transport library org.jump, which no registry serves: a small working
 * replacement with only what the IM code calls (see README, "Stand-ins").
 * <p>Keep-alive of a connection: every interval (seconds; -1 stops it) a {@link PingPacket}
 * request, and each listener is told whether its answer came within the reply timeout. Setting
 * the interval, also from a listener, starts the wait anew. For no connection (null) it does
 * nothing.
 */
public class PingManager {
  private static final Map<JUMPConnection, PingManager> INSTANCES =
      new WeakHashMap<JUMPConnection, PingManager>();

  private static final PingManager NONE = new PingManager(null);

  private final JUMPConnection connection;

  private final CopyOnWriteArraySet<PingFailedListener> listeners =
      new CopyOnWriteArraySet<PingFailedListener>();

  private ScheduledExecutorService executor;

  private ScheduledFuture<?> next;

  private int interval = -1;

  /** Counts the settings of the interval, so a ping knows whether one came while it ran. */
  private int setting;

  private PingManager(JUMPConnection connection) {
    this.connection = connection;
  }

  public static synchronized PingManager getInstanceFor(JUMPConnection connection) {
    if (connection == null) {
      return NONE;
    }
    PingManager manager = INSTANCES.get(connection);
    if (manager == null) {
      manager = new PingManager(connection);
      INSTANCES.put(connection, manager);
    }
    return manager;
  }

  public void registerPingFailedListener(PingFailedListener listener) {
    listeners.add(listener);
  }

  public synchronized void setPingInterval(int seconds) {
    interval = seconds;
    setting++;
    scheduleNext();
  }

  private synchronized void scheduleNext() {
    if (next != null) {
      next.cancel(false);
      next = null;
    }
    if (interval <= 0 || connection == null) {
      return;
    }
    if (executor == null) {
      executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
          Thread thread = new Thread(r, "jump-ping");
          thread.setDaemon(true);
          return thread;
        }
      });
    }
    next = executor.schedule(new Runnable() {
      @Override
      public void run() {
        ping();
      }
    }, interval, TimeUnit.SECONDS);
  }

  private void ping() {
    int settingAtStart;
    synchronized (this) {
      settingAtStart = setting;
      next = null;
    }
    boolean answered;
    try {
      connection.createPacketCollectorAndSend(new PingPacket()).nextResultOrThrow();
      answered = true;
    } catch (JUMPException e) {
      answered = false;
    }
    for (PingFailedListener listener : listeners) {
      if (answered) {
        listener.pingSuccess();
      } else {
        listener.pingFailed();
      }
    }
    synchronized (this) {
      if (setting == settingAtStart) {
        scheduleNext();
      }
    }
  }
}
