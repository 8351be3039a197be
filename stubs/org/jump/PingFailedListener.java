package org.jump;

/**
 * Stand-in for the IM transport library org.jump, which no registry serves: a small working
 * replacement with only what the IM code calls (see README, "Stand-ins").
 * <p>Told whether each ping of {@link PingManager} was answered.
 */
public interface PingFailedListener {
  void pingFailed();

  void pingSuccess();
}
