/*
 * Round-trips protocol packets through DefaultPacketEncoder and DefaultPacketDecoder and checks
 * that fields survive the trip. Each binary frame is a 13-byte Header (version, opcode, body size,
 * flag) followed by a JSON body, and the tests read these parts back through Header's static
 * helpers. Further tests cover a compressed body, frames the decoder must reject, and the opcode
 * table, where each OpCode must map to its own packet class in both directions. The last test
 * covers the REST form, a JSON PacketList whose entries pair a Base64 opcode with a body string.
 */
package com.galnovex.uap.sns.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galnovex.uap.sns.protocol.packet.Header;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.sync.MUCSyncItem;
import com.galnovex.uap.sns.protocol.packet.IQ.sync.MUCIncrementalSyncPacket;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket.ContentType;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;
import com.galnovex.uap.sns.protocol.parser.DefaultPacketDecoder;
import com.galnovex.uap.sns.protocol.parser.DefaultPacketEncoder;
import com.galnovex.uap.sns.protocol.parser.rest.entity.PacketList;

import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The encoder and decoder are stateless from the tests' point of view, so one instance of each
 * serves every test method.
 */
public class PacketCodecTest {
  private final DefaultPacketEncoder encoder = new DefaultPacketEncoder();

  private final DefaultPacketDecoder decoder = new DefaultPacketDecoder();

  /**
   * Builds a fresh but equal message on each call, so assertEquals(text(), ...) checks
   * MessagePacket's equals against a decoded copy and never compares an object with itself.
   */
  private static MessagePacket text() {
    MessagePacket message = new MessagePacket("alice.app.etp@im.test/android-v2.2",
        "bob.app.etp@im.test", ContentType.text, "{\"content\":\"hello\"}", true);
    message.setId("m1");
    message.setDateline(1500000000123L);
    return message;
  }

  @Test
  public void packetsGoToBytesAndBack() {
    // The decoder picks the packet class from the frame's opcode, so the cast only holds if
    // MESSAGE maps back to MessagePacket.
    MessagePacket message = (MessagePacket) decoder.decode(encoder.encode(text()));
    assertEquals(text(), message);
    assertEquals(ContentType.text, message.getContentType());
    assertEquals("{\"content\":\"hello\"}", message.getContent());
    assertEquals(1500000000123L, message.getDateline());
    assertTrue(message.isReceipts());

    // A receipt whose second argument is the empty string must still encode, decode and compare
    // equal.
    MessageReceiptsPacket receipt = new MessageReceiptsPacket("m1", "", "bob@im.test",
        MessageReceiptsPacket.STATE_READED);
    receipt.setDateline(7L);
    MessageReceiptsPacket back = (MessageReceiptsPacket) decoder.decode(encoder.encode(receipt));
    assertEquals(receipt, back);
    assertEquals(MessageReceiptsPacket.STATE_READED, back.getState());
    assertEquals(7L, back.getDateline());

    PresencePacket presence = new PresencePacket("pub.app.etp@pubaccount.im.test",
        PresencePacket.Type.subscribe);
    PresencePacket presenceBack = (PresencePacket) decoder.decode(encoder.encode(presence));
    assertEquals(PresencePacket.Type.subscribe, presenceBack.getType());
    assertEquals("pub.app.etp@pubaccount.im.test", presenceBack.getTo());

    // a list's items come back as their own class (the sync packets' item type is generic)
    MUCIncrementalSyncPacket sync = new MUCIncrementalSyncPacket();
    MUCSyncItem item = new MUCSyncItem();
    item.setId("g1");
    item.setName("team");
    sync.addItem(item);
    sync.addRemove("g2");
    MUCIncrementalSyncPacket syncBack = (MUCIncrementalSyncPacket) decoder.decode(encoder.encode(sync));
    assertEquals("team", syncBack.getItems().get(0).getName());
    assertEquals(Arrays.asList("g2"), syncBack.getRemoves());
  }

  @Test
  public void aZippedBodyComesBack() {
    byte[] frame = encoder.encode(text());
    // Header.getBodyBytes strips the 13-byte header, leaving the JSON text that compress takes as
    // input.
    String json = new String(Header.getBodyBytes(frame));
    byte[] zipped = encoder.compress(json);
    assertTrue(zipped.length > 0);
    String unzipped = decoder.decompress(zipped);
    assertEquals(json, unzipped);
    // The two-argument decode takes the header bytes and the body separately, so a body that
    // arrived compressed can be decoded once it is unzipped.
    assertEquals(text(), decoder.decode(Arrays.copyOf(frame, Header.LENGTH), unzipped.getBytes()));
    // Null passes through both compress and decompress as null rather than throwing.
    assertNull(encoder.compress(null));
    assertNull(decoder.decompress(null));
  }

  @Test
  public void brokenFramesAreRefused() {
    byte[] frame = encoder.encode(text());
    // One extra trailing byte makes the real length disagree with the size written in the header.
    byte[] longer = Arrays.copyOf(frame, frame.length + 1);
    try {
      decoder.decode(longer);
      fail();
    } catch (IllegalArgumentException e) {
      // The reported size counts the frame after its 13-byte header: a 113-byte frame padded to
      // 114 gives "packet size is 101".
      assertTrue(e.getMessage(), e.getMessage().contains("packet size is " + (frame.length + 1 - 13)));
    }
    byte[] unknown = frame.clone();
    // Overwriting byte 4 leaves a header the decoder cannot recognise, which it reports as an
    // invalid header and not as a size mismatch.
    unknown[4] = 0x7f;
    try {
      decoder.decode(unknown);
      fail();
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("invalid packet header"));
    }
    try {
      // Five bytes cannot hold the 13-byte header, and the decoder must still answer with
      // IllegalArgumentException instead of an index error.
      decoder.decode(new byte[5]);
      fail();
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage().startsWith("invalid packet header"));
    }
    try {
      // A packet class with no OpCode entry has no opcode to put in the header, so encode throws.
      encoder.encode(new JumpPacketOfNoKind());
      fail();
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage().contains("no opcode"));
    }
  }

  @Test
  public void headerCarriesVersionOpcodeLengthAndFlag() {
    // Builds the header alone for a body of 300 bytes with flag 1, and each getter must read its
    // own field back unchanged.
    byte[] header = Header.buildHeader(Header.OpCode.PING.getBytes(), 300, 1);
    assertEquals(13, header.length);
    assertEquals(Header.VERSION, header[0]);
    assertSame(Header.OpCode.PING, Header.getOpcodeFromPacket(header));
    assertEquals(300, Header.getPacketSize(header));
    assertEquals(1, Header.getFlag(header));
    // Changing the version byte makes getOpcodeFromPacket return null, so a frame from another
    // protocol version is never given an opcode.
    header[0] = 9;
    assertNull(Header.getOpcodeFromPacket(header));
    assertNull(Header.OpCode.fromBytes(new byte[3]));
  }

  @Test
  public void everyKindHasItsOwnOpcodeBothWays() throws Exception {
    Set<String> codes = new HashSet<String>();
    for (Header.OpCode opCode : Header.OpCode.values()) {
      // Arrays compare by identity, so each opcode's bytes go into the set as their
      // Arrays.toString text, and add returns false on the first duplicate.
      assertTrue(opCode.name(), codes.add(Arrays.toString(opCode.getBytes())));
      // newInstance needs a public no-argument constructor on every packet class in the table, so
      // adding an opcode whose class lacks one fails here.
      JumpPacket packet = opCode.getPacketClass().newInstance();
      // The id is the only field set, so it is what shows that the decoded object really came from
      // this frame.
      packet.setId(opCode.name());
      byte[] frame = encoder.encode(packet);
      assertSame(opCode, Header.getOpcodeFromPacket(frame));
      JumpPacket back = decoder.decode(frame);
      assertSame(opCode.getPacketClass(), back.getClass());
      assertEquals(opCode.name(), back.getId());
    }
  }

  @Test
  public void restListKeepsPagingAndSkipsUnknownKinds() {
    String message = new String(Header.getBodyBytes(encoder.encode(text())));
    // The packet list holds one real message and one entry whose opcode matches no OpCode; the
    // decoder must drop the unknown entry without failing, leaving one packet, while keeping
    // version, count, size and start.
    String json = "{\"version\":42,\"count\":250,\"size\":100,\"start\":100,\"packets\":["
        + "{\"opcode\":\"" + base64(Header.OpCode.MESSAGE.getBytes()) + "\",\"body\":" + quote(message) + "},"
        + "{\"opcode\":\"" + base64(new byte[] {0, 0, 0x7f, 0x7f}) + "\",\"body\":\"{}\"}]}";
    PacketList list = decoder.decode(json);
    assertEquals(1, list.getPackets().size());
    assertEquals(text(), list.getPackets().get(0));
    assertEquals(42L, list.getVersion());
    assertEquals(250, list.getCount());
    assertEquals(100, list.getSize());
    assertEquals(100, list.getStart());

    // size and start are missing here, and an empty packets array must give an empty list and not
    // null.
    PacketList empty = decoder.decode("{\"version\":3,\"count\":0,\"packets\":[]}");
    assertTrue(empty.getPackets().isEmpty());
    assertEquals(3L, empty.getVersion());
  }

  private static String base64(byte[] bytes) {
    return Base64.getEncoder().encodeToString(bytes);
  }

  /**
   * fastjson turns the string into a quoted, escaped JSON string literal, so the message JSON can
   * be nested as the body's value.
   */
  private static String quote(String s) {
    return com.alibaba.fastjson.JSON.toJSONString(s);
  }

  /**
   * Has no OpCode entry, which is what the encode failure test needs.
   */
  private static class JumpPacketOfNoKind extends com.galnovex.uap.sns.protocol.packet.BasicJumpPacket {
    private static final long serialVersionUID = 1L;
  }
}
