package org.jump.tcp;

import com.galnovex.uap.sns.protocol.packet.Header;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;
import com.galnovex.uap.sns.protocol.packet.stream.AuthPacket;
import com.galnovex.uap.sns.protocol.packet.stream.StreamErrorPacket;
import com.galnovex.uap.sns.protocol.parser.CompressStrategy;
import com.galnovex.uap.sns.protocol.parser.PacketDecoder;
import com.galnovex.uap.sns.protocol.parser.PacketEncoder;
import com.galnovex.uap.sns.protocol.parser.ParserFactory;

import org.jump.ConnectionConfiguration;
import org.jump.ConnectionListener;
import org.jump.JUMPConfiguration;
import org.jump.JUMPConnection;
import org.jump.JUMPException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Stand-in for the IM transport library org.jump, which no registry serves: a small working
 * replacement with only what the IM code calls (see README, "Stand-ins").
 * <p>The connection over TCP (TLS with {@link org.jump.proxy.ProxyInfo#forSSLProxy()}): frames
 * of the project's {@link PacketEncoder} out, and a reading thread that takes the 13-byte header,
 * the body (unzipped when the header's flag says zip), decodes them with the project's
 * {@link PacketDecoder} and hands the packet on. A login is an {@link AuthPacket} request; a
 * stream error closes the connection with a {@link JUMPException} of its condition (such as
 * "conflict"). The same object connects again after a close.
 */
public class JUMPTCPConnection extends JUMPConnection {
  private final PacketEncoder encoder = ParserFactory.getDefaultEncoder();

  private final PacketDecoder decoder = ParserFactory.getDefaultDecoder();

  private final Object writeLock = new Object();

  private volatile Socket socket;

  private OutputStream out;

  private volatile boolean connected;

  private volatile boolean authenticated;

  private volatile String user;

  public JUMPTCPConnection(ConnectionConfiguration config) {
    super(config);
  }

  @Override
  public synchronized void connect() throws IOException {
    if (connected) {
      return;
    }
    SocketFactory factory = config.getProxyInfo() == null ? SocketFactory.getDefault()
        : config.getProxyInfo().getSocketFactory();
    final Socket s = factory.createSocket();
    s.connect(new InetSocketAddress(config.getHost(), config.getPort()),
        JUMPConfiguration.getDefaultPacketReplyTimeout());
    out = s.getOutputStream();
    socket = s;
    connected = true;
    Thread reader = new Thread("jump-reader") {
      @Override
      public void run() {
        read(s);
      }
    };
    reader.setDaemon(true);
    reader.start();
    for (ConnectionListener listener : connectionListeners) {
      listener.connected(this);
    }
  }

  private void read(Socket s) {
    try {
      DataInputStream in = new DataInputStream(s.getInputStream());
      byte[] header = new byte[Header.LENGTH];
      while (true) {
        in.readFully(header);
        byte[] body = new byte[Header.getPacketSize(header)];
        in.readFully(body);
        if (Header.getFlag(header) == CompressStrategy.Strategy.zip.ordinal()) {
          body = decoder.decompress(body).getBytes();
        }
        JumpPacket packet = decoder.decode(header, body);
        if (packet instanceof StreamErrorPacket) {
          closeOnError(s, new JUMPException(((StreamErrorPacket) packet).getCondition()));
          return;
        }
        if (packet != null) {
          processPacket(packet);
        }
      }
    } catch (Exception e) {
      closeOnError(s, e);
    }
  }

  /** Closes the socket; the listeners hear of it when it was still the connection's. */
  private void closeOnError(Socket s, Exception e) {
    synchronized (this) {
      if (socket != s) {
        return;
      }
      shutdown();
    }
    for (ConnectionListener listener : connectionListeners) {
      listener.connectionClosedOnError(e);
    }
  }

  private void shutdown() {
    connected = false;
    authenticated = false;
    cancelScheduled();
    try {
      socket.close();
    } catch (IOException e) {
      // closed already
    }
    socket = null;
  }

  @Override
  public void login(String user, String token, String resource) throws JUMPException {
    AuthPacket auth = new AuthPacket();
    auth.setFrom(user);
    auth.setToken(token);
    auth.setResource(resource);
    authenticate(auth);
  }

  @Override
  public void loginAnonymously() throws JUMPException {
    authenticate(new AuthPacket());
  }

  private void authenticate(AuthPacket auth) throws JUMPException {
    if (!connected) {
      throw new JUMPException.NotConnectedException();
    }
    if (authenticated) {
      throw new JUMPException.AlreadyLoggedInException();
    }
    user = createPacketCollectorAndSend(auth).nextResultOrThrow().getTo();
    authenticated = true;
    if (config.isSendPresence()) {
      sendPacket(new PresencePacket());
    }
    for (ConnectionListener listener : connectionListeners) {
      listener.authenticated(this);
    }
  }

  @Override
  public void disconnect() {
    synchronized (this) {
      if (!connected) {
        return;
      }
      shutdown();
    }
    for (ConnectionListener listener : connectionListeners) {
      listener.connectionClosed();
    }
  }

  @Override
  public boolean isConnected() {
    return connected;
  }

  @Override
  public boolean isAuthenticated() {
    return authenticated;
  }

  @Override
  public String getUser() {
    return user;
  }

  @Override
  public void sendPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
    byte[] frame = encoder.encode(packet);
    synchronized (writeLock) {
      if (!connected) {
        throw new JUMPException.NotConnectedException();
      }
      try {
        out.write(frame);
        out.flush();
      } catch (IOException e) {
        throw new JUMPException.NotConnectedException();
      }
    }
  }
}
