package com.galnovex.uap.sns.standin;

import com.galnovex.uap.sns.protocol.OpcodeMapper;
import com.galnovex.uap.sns.protocol.packet.Header;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;
import com.galnovex.uap.sns.protocol.packet.stream.AuthPacket;
import com.galnovex.uap.sns.protocol.packet.stream.ErrorPacket;
import com.galnovex.uap.sns.protocol.packet.stream.PingPacket;
import com.galnovex.uap.sns.protocol.packet.stream.StreamErrorPacket;
import com.galnovex.uap.sns.protocol.parser.BytesUtil;
import com.galnovex.uap.sns.protocol.parser.CompressStrategy;
import com.galnovex.uap.sns.protocol.parser.PacketDecoder;
import com.galnovex.uap.sns.protocol.parser.PacketEncoder;
import com.galnovex.uap.sns.protocol.parser.ParserFactory;
import com.galnovex.uap.sns.protocol.parser.serialize.SerializerManager;
import com.galnovex.uap.sns.protocol.util.IDMaker;

import org.jump.util.StringUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the IM server, on 127.0.0.1 (a given port, or a free one), for the tests and for
 * trying the app: the same frames as the client, through the project's own encoder and decoder.
 * <ul>
 * <li>login ({@link AuthPacket}): a user added with {@link #addUser} and its token is bound to
 * user@domain/resource, an anonymous login to a new id @domain/ANONYMOUS; another token is
 * refused with error 4010. A login of a JID that is logged in closes the older session with the
 * stream error "conflict".</li>
 * <li>a ping is answered with a ping of its id.</li>
 * <li>a message gets the server's time and the sender's JID; when the sender asks for receipts it
 * gets {@link MessageReceiptsPacket#STATE_ARRIVAL} back. A message, a receipt and any packet sent
 * to the JID of a user logged in are handed on to that user's sessions.</li>
 * <li>a request of a kind given to {@link #answer} gets the responder's reply; any other request
 * that reaches no user, error 501.</li>
 * <li>{@link #push} sends a packet to a user's sessions; bodies over 10000 bytes go zipped.</li>
 * <li>{@link #take} gives the packets received (but logins and pings), by kind.</li>
 * </ul>
 * Start it alone with {@code java ... IMStandInServer PORT DOMAIN USER=TOKEN...}.
 */
public class IMStandInServer {
  /** Answers a request; the reply gets the request's id and is sent to the requester. */
  public interface Responder {
    JumpPacket answer(JumpPacket request);
  }

  private static final int ZIP_OVER = 10000;

  private final String domain;

  private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

  private final Map<Class<?>, Responder> responders = new ConcurrentHashMap<Class<?>, Responder>();

  private final List<Session> sessions = new CopyOnWriteArrayList<Session>();

  private final List<JumpPacket> received = new ArrayList<JumpPacket>();

  private final PacketEncoder encoder = ParserFactory.getDefaultEncoder();

  private final PacketDecoder decoder = ParserFactory.getDefaultDecoder();

  private ServerSocket server;

  public IMStandInServer(String domain) {
    this.domain = domain;
  }

  /** A user (the id it logs in with, such as "user.app.etp") and its token. */
  public void addUser(String user, String token) {
    tokens.put(user, token);
  }

  public void answer(Class<? extends JumpPacket> requestType, Responder responder) {
    responders.put(requestType, responder);
  }

  /** Listens on 127.0.0.1 at the port (0: a free one) and returns the port. */
  public int start(int port) throws IOException {
    server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    Thread acceptor = new Thread("im-standin") {
      @Override
      public void run() {
        try {
          while (true) {
            final Session session = new Session(server.accept());
            sessions.add(session);
            Thread reader = new Thread("im-standin-session") {
              @Override
              public void run() {
                session.read();
              }
            };
            reader.setDaemon(true);
            reader.start();
          }
        } catch (IOException e) {
          // stopped
        }
      }
    };
    acceptor.setDaemon(true);
    acceptor.start();
    return server.getLocalPort();
  }

  public int getPort() {
    return server.getLocalPort();
  }

  public void stop() throws IOException {
    server.close();
    for (Session session : sessions) {
      session.close();
    }
  }

  /** Sends the packet to the sessions of a JID (bare: all the user's); returns how many. */
  public int push(String jid, JumpPacket packet) {
    int count = 0;
    for (Session session : sessions) {
      if (session.jid != null && (jid.equals(session.jid)
          || jid.equals(StringUtils.parseBareName(session.jid)))) {
        session.send(packet);
        count++;
      }
    }
    return count;
  }

  /** The first packet of the kind received and not taken yet, waiting up to the time (ms). */
  public <T extends JumpPacket> T take(Class<T> type, long timeoutMillis)
      throws InterruptedException {
    long end = System.currentTimeMillis() + timeoutMillis;
    synchronized (received) {
      while (true) {
        for (Iterator<JumpPacket> it = received.iterator(); it.hasNext(); ) {
          JumpPacket packet = it.next();
          if (type.isInstance(packet)) {
            it.remove();
            return type.cast(packet);
          }
        }
        long left = end - System.currentTimeMillis();
        if (left <= 0) {
          return null;
        }
        received.wait(left);
      }
    }
  }

  private void handle(Session session, JumpPacket packet) {
    if (packet instanceof AuthPacket) {
      login(session, (AuthPacket) packet);
      return;
    }
    if (session.jid == null) {
      session.send(new ErrorPacket(packet.getId(), 401, "not-authorized"));
      return;
    }
    if (packet instanceof PingPacket) {
      reply(session, packet, new PingPacket());
      return;
    }
    synchronized (received) {
      received.add(packet);
      received.notifyAll();
    }
    Responder responder = responders.get(packet.getClass());
    if (responder != null) {
      JumpPacket answer = responder.answer(packet);
      if (answer != null) {
        reply(session, packet, answer);
      }
      return;
    }
    packet.setFrom(session.jid);
    if (packet instanceof AbstractMessagePacket) {
      AbstractMessagePacket message = (AbstractMessagePacket) packet;
      message.setDateline(System.currentTimeMillis());
      if (message.isReceipts()) {
        MessageReceiptsPacket receipt = new MessageReceiptsPacket(packet.getId(), domain,
            session.jid, MessageReceiptsPacket.STATE_ARRIVAL);
        receipt.setDateline(message.getDateline());
        session.send(receipt);
      }
    } else if (packet instanceof MessageReceiptsPacket) {
      ((MessageReceiptsPacket) packet).setDateline(System.currentTimeMillis());
    }
    int delivered = packet.getTo() == null ? 0 : push(packet.getTo(), packet);
    if (delivered == 0 && !(packet instanceof AbstractMessagePacket
        || packet instanceof MessageReceiptsPacket || packet instanceof PresencePacket)) {
      session.send(new ErrorPacket(packet.getId(), 501, "feature-not-implemented"));
    }
  }

  private void login(Session session, AuthPacket auth) {
    String jid;
    if (auth.getFrom() == null && auth.getToken() == null) {
      jid = IDMaker.makeId() + "@" + domain + "/ANONYMOUS";
    } else if (auth.getToken() != null && auth.getToken().equals(tokens.get(auth.getFrom()))) {
      jid = auth.getFrom() + "@" + domain + "/" + auth.getResource();
    } else {
      session.send(new ErrorPacket(auth.getId(), 4010, "not-authorized"));
      return;
    }
    for (Session other : sessions) {
      if (jid.equals(other.jid)) {
        other.send(new StreamErrorPacket("conflict"));
        other.close();
      }
    }
    session.jid = jid;
    reply(session, auth, new AuthPacket());
  }

  private void reply(Session session, JumpPacket request, JumpPacket answer) {
    answer.setId(request.getId());
    if (answer.getFrom() == null) {
      answer.setFrom(domain);
    }
    answer.setTo(session.jid);
    session.send(answer);
  }

  private class Session {
    private final Socket socket;

    private volatile String jid;

    Session(Socket socket) {
      this.socket = socket;
    }

    void read() {
      try {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] header = new byte[Header.LENGTH];
        while (true) {
          in.readFully(header);
          byte[] body = new byte[Header.getPacketSize(header)];
          in.readFully(body);
          JumpPacket packet = decoder.decode(header, body);
          if (packet != null) {
            handle(this, packet);
          }
        }
      } catch (IOException e) {
        close();
      }
    }

    synchronized void send(JumpPacket packet) {
      byte[] frame = encoder.encode(packet);
      if (frame.length - Header.LENGTH > ZIP_OVER) {
        byte[] body = encoder.compress(new String(SerializerManager.getSerializer(packet)
            .serialize(packet), Charset.forName("UTF-8")));
        frame = BytesUtil.arraycat(Header.buildHeader(OpcodeMapper.getOpCodeBytesByPacket(packet),
            body.length, CompressStrategy.Strategy.zip.ordinal()), body);
      }
      try {
        OutputStream out = socket.getOutputStream();
        out.write(frame);
        out.flush();
      } catch (IOException e) {
        close();
      }
    }

    void close() {
      sessions.remove(this);
      jid = null;
      try {
        socket.close();
      } catch (IOException e) {
        // closed already
      }
    }
  }

  public static void main(String[] args) throws Exception {
    IMStandInServer server = new IMStandInServer(args.length > 1 ? args[1] : "im.test");
    for (int i = 2; i < args.length; i++) {
      String[] pair = args[i].split("=", 2);
      server.addUser(pair[0], pair[1]);
    }
    System.out.println("IM stand-in on 127.0.0.1:"
        + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    Thread.currentThread().join();
  }
}
