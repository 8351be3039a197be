package org.jump.proxy;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the IM transport library org.jump, which no registry serves: a small working
 * replacement with only what the IM code calls (see README, "Stand-ins").
 * <p>How the connection's socket is made: {@link #forSSLProxy()} wraps it in TLS.
 */
public class ProxyInfo {
  private final SocketFactory socketFactory;

  private ProxyInfo(SocketFactory socketFactory) {
    this.socketFactory = socketFactory;
  }

  public static ProxyInfo forSSLProxy() {
    return new ProxyInfo(SSLSocketFactory.getDefault());
  }

  public SocketFactory getSocketFactory() {
    return socketFactory;
  }
}
