package org.jump;

/**
 * Stand-in for the IM transport library org.jump, which no registry serves: a small working
 * replacement with only what the IM code calls (see README, "Stand-ins").
 * <p>Told of a connection's life: connected, logged in, closed (by disconnect, or by an error or a
 * stream error such as "conflict").
 */
public interface ConnectionListener {
  void connected(JUMPConnection connection);

  void authenticated(JUMPConnection connection);

  void connectionClosed();

  void connectionClosedOnError(Exception e);

  void reconnectingIn(int seconds);

  void reconnectionFailed(Exception e);

  void reconnectionSuccessful();
}
