package org.jump;

import org.jump.proxy.ProxyInfo;

/**
 * Stand-in for the IM transport library org.jump, which no registry serves: a small working
 * replacement with only what the IM code calls (see README, "Stand-ins").
 * <p>Where a connection goes: host, port, the service's domain, TLS (through {@link ProxyInfo})
 * and whether it says it is available once logged in.
 */
public class ConnectionConfiguration {
  private final String host;

  private final int port;

  private final String serviceName;

  private final ProxyInfo proxyInfo;

  private boolean sendPresence = true;

  public ConnectionConfiguration(String host, int port, String serviceName) {
    this(host, port, serviceName, null);
  }

  public ConnectionConfiguration(String host, int port, String serviceName, ProxyInfo proxyInfo) {
    this.host = host;
    this.port = port;
    this.serviceName = serviceName;
    this.proxyInfo = proxyInfo;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public String getServiceName() {
    return serviceName;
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
