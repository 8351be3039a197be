package org.jump;

import org.jump.proxy.ProxyInfo;

/**
 * Stand-in for the IM transport library org.jump, which no registry serves: a small working
 * replacement with only what the IM code calls (see README, "Stand-ins").
 * <p>Where a connection goes: host, port and TLS (through {@link ProxyInfo}), and whether it
 * says it is available once logged in; the server names the service's domain in the user's JID.
 */
public class ConnectionConfiguration {
  private final String host;

  private final int port;

  private final ProxyInfo proxyInfo;

  private boolean sendPresence = true;

  public ConnectionConfiguration(String host, int port, String serviceName) {
    this(host, port, serviceName, null);
  }

  public ConnectionConfiguration(String host, int port, String serviceName, ProxyInfo proxyInfo) {
    this.host = host;
    this.port = port;
    this.proxyInfo = proxyInfo;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public ProxyInfo getProxyInfo() {
    return proxyInfo;
  }

  public boolean isSendPresence() {
    return sendPresence;
  }

  public void setSendPresence(boolean sendPresence) {
    this.sendPresence = sendPresence;
  }
}
