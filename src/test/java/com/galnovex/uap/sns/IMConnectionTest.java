package com.galnovex.uap.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardEntity;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardPacket;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket.ContentType;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCCollectPacket;
import com.galnovex.uap.sns.standin.IMStandInServer;

import org.jump.ConnectionConfiguration;
import org.jump.ConnectionListener;
import org.jump.DeliveryReceiptManager;
import org.jump.JUMPConfiguration;
import org.jump.JUMPConnection;
import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.PingFailedListener;
import org.jump.PingManager;
import org.jump.ReceiptReceivedListener;
import org.jump.filter.JumpReplyFilter;
import org.jump.tcp.JUMPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A client on the IM transport against the IM server stand-in on 127.0.0.1. */
public class IMConnectionTest {
  private static final String ALICE = "alice.app.etp";

  private static final String BOB = "bob.app.etp";

  private static final String RESOURCE = "android-v2.2";

  private IMStandInServer server;

  private int port;

  @Before
  public void startServer() throws Exception {
    server = new IMStandInServer("im.test");
    server.addUser(ALICE, "alice-token");
    server.addUser(BOB, "bob-token");
    port = server.start(0);
  }

  @After
  public void stopServer() throws Exception {
    server.stop();
    JUMPConfiguration.setDefaultPacketReplyTimeout(5000);
  }

  private JUMPTCPConnection login(String user, String token) throws Exception {
    JUMPTCPConnection connection =
        new JUMPTCPConnection(new ConnectionConfiguration("127.0.0.1", port, "im.test"));
    connection.connect();
    connection.login(user, token, RESOURCE);
    return connection;
  }

  private static BlockingQueue<JumpPacket> listen(JUMPConnection connection, Class<? extends JumpPacket> type) {
    final BlockingQueue<JumpPacket> packets = new LinkedBlockingQueue<JumpPacket>();
    connection.addPacketListener(new PacketListener() {
      @Override
      public void processPacket(JumpPacket packet) {
        packets.add(packet);
      }
    }, new JumpReplyFilter(type));
    return packets;
  }

  @Test
  public void logsInPingsSendsAndGetsReceipts() throws Exception {
    JUMPTCPConnection alice = login(ALICE, "alice-token");
    assertTrue(alice.isConnected() && alice.isAuthenticated());
    assertEquals("alice.app.etp@im.test/android-v2.2", alice.getUser());

    final BlockingQueue<Boolean> pings = new LinkedBlockingQueue<Boolean>();
    PingManager.getInstanceFor(alice).registerPingFailedListener(new PingFailedListener() {
      @Override
      public void pingFailed() {
        pings.add(false);
      }

      @Override
      public void pingSuccess() {
        pings.add(true);
      }
    });
    PingManager.getInstanceFor(alice).setPingInterval(1);
    assertEquals(Boolean.TRUE, pings.poll(5, TimeUnit.SECONDS));
    PingManager.getInstanceFor(alice).setPingInterval(-1);

    final BlockingQueue<Object[]> receipts = new LinkedBlockingQueue<Object[]>();
    DeliveryReceiptManager.getInstanceFor(alice).addReceiptReceivedListener(new ReceiptReceivedListener() {
      @Override
      public void onReceiptReceived(String packetId, Integer state, long dateline) {
        receipts.add(new Object[] {packetId, state, dateline});
      }
    });
    JUMPTCPConnection bob = login(BOB, "bob-token");
    BlockingQueue<JumpPacket> toBob = listen(bob, MessagePacket.class);

    MessagePacket message = new MessagePacket(alice.getUser(), "bob.app.etp@im.test",
        ContentType.text, "{\"content\":\"hi\"}", true);
    message.setId("pid-1");
    alice.sendPacket(message);

    Object[] arrival = receipts.poll(5, TimeUnit.SECONDS);
    assertEquals("pid-1", arrival[0]);
    assertEquals(MessageReceiptsPacket.STATE_ARRIVAL, arrival[1]);
    assertTrue((Long) arrival[2] > 0);

    MessagePacket got = (MessagePacket) toBob.poll(5, TimeUnit.SECONDS);
    assertEquals("pid-1", got.getId());
    assertEquals("alice.app.etp@im.test/android-v2.2", got.getFrom());
    assertEquals("{\"content\":\"hi\"}", got.getContent());

    // the receiver's device receipt goes back to the sender, without a state
    bob.sendPacket(new MessageReceiptsPacket(got.getId(), "", got.getFrom(), null));
    Object[] delivered = receipts.poll(5, TimeUnit.SECONDS);
    assertEquals("pid-1", delivered[0]);
    assertNull(delivered[1]);

    // what the server pushes arrives, a long body zipped on the wire
    StringBuilder longText = new StringBuilder();
    while (longText.length() < 20000) {
      longText.append("0123456789");
    }
    MessagePacket pushed = new MessagePacket("im.test", bob.getUser(), ContentType.text,
        longText.toString(), false);
    assertEquals(1, server.push("bob.app.etp@im.test", pushed));
    assertEquals(longText.toString(), ((MessagePacket) toBob.poll(5, TimeUnit.SECONDS)).getContent());
  }

  @Test
  public void aBadTokenIsRefused() throws Exception {
    JUMPTCPConnection connection =
        new JUMPTCPConnection(new ConnectionConfiguration("127.0.0.1", port, "im.test"));
    connection.connect();
    try {
      connection.login(ALICE, "wrong", RESOURCE);
      fail();
    } catch (JUMPException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("4010"));
    }
    assertTrue(connection.isConnected());
    assertFalse(connection.isAuthenticated());
    connection.login(ALICE, "alice-token", RESOURCE);
    assertTrue(connection.isAuthenticated());
    try {
      connection.login(ALICE, "alice-token", RESOURCE);
      fail();
    } catch (JUMPException.AlreadyLoggedInException e) {
      // logged in once
    }
  }

  @Test
  public void aSecondLoginClosesTheFirstWithConflict() throws Exception {
    JUMPTCPConnection first = login(ALICE, "alice-token");
    final BlockingQueue<Exception> errors = new LinkedBlockingQueue<Exception>();
    first.addConnectionListener(new ConnectionListener() {
      public void connected(JUMPConnection connection) {
      }

      public void authenticated(JUMPConnection connection) {
      }

      public void connectionClosed() {
      }

      public void connectionClosedOnError(Exception e) {
        errors.add(e);
      }

      public void reconnectingIn(int seconds) {
      }

      public void reconnectionFailed(Exception e) {
      }

      public void reconnectionSuccessful() {
      }
    });
    JUMPTCPConnection second = login(ALICE, "alice-token");
    Exception error = errors.poll(5, TimeUnit.SECONDS);
    assertTrue(error instanceof JUMPException);
    assertEquals("conflict", error.getMessage());
    assertFalse(first.isConnected());
    assertTrue(second.isAuthenticated());
    try {
      first.sendPacket(new MUCCollectPacket());
      fail();
    } catch (JUMPException.NotConnectedException e) {
      // closed
    }
    // the same connection object connects and logs in again
    second.disconnect();
    first.connect();
    first.login(ALICE, "alice-token", RESOURCE);
    assertTrue(first.isAuthenticated());
  }

  @Test
  public void requestsGetTheirReplyAnErrorOrNothing() throws Exception {
    JUMPTCPConnection alice = login(ALICE, "alice-token");
    server.answer(VCardPacket.class, new IMStandInServer.Responder() {
      @Override
      public JumpPacket answer(JumpPacket request) {
        VCardPacket card = new VCardPacket();
        card.setVcard(new VCardEntity());
        card.getVcard().setName("Alice");
        return card;
      }
    });
    VCardPacket ask = new VCardPacket();
    ask.setType(VCardPacket.Type.user);
    VCardPacket card = (VCardPacket) alice.createPacketCollectorAndSend(ask).nextResultOrThrow();
    assertEquals(ask.getId(), card.getId());
    assertEquals("Alice", card.getVcard().getName());
    assertNotNull(server.take(VCardPacket.class, 1000));

    MUCCollectPacket collect = new MUCCollectPacket();
    collect.setType(MUCCollectPacket.Type.add);
    collect.setTo("g1.app.etp@conference.im.test");
    try {
      alice.createPacketCollectorAndSend(collect).nextResultOrThrow();
      fail();
    } catch (JUMPException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("404"));
    }

    // a request that the server leaves unanswered
    JUMPConfiguration.setDefaultPacketReplyTimeout(300);
    server.answer(VCardPacket.class, new IMStandInServer.Responder() {
      @Override
      public JumpPacket answer(JumpPacket request) {
        return null;
      }
    });
    try {
      alice.createPacketCollectorAndSend(new VCardPacket()).nextResultOrThrow();
      fail();
    } catch (JUMPException.NoResponseException e) {
      // no reply in time
    }
  }
}
