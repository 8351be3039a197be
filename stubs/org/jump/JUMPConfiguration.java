package org.jump;

/**
 * Stand-in for the IM transport library org.jump, which no registry serves: a small working
 * replacement with only what the IM code calls (see README, "Stand-ins").
 * <p>How long a request waits for its reply (ms), for every connection.
 */
public class JUMPConfiguration {
  private static volatile int defaultPacketReplyTimeout = 5000;

  public static int getDefaultPacketReplyTimeout() {
    return defaultPacketReplyTimeout;
  }

  public static void setDefaultPacketReplyTimeout(int timeout) {
    defaultPacketReplyTimeout = timeout;
  }
}
