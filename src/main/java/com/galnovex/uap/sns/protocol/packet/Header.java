/*
 * Writes and reads the fixed 13-byte frame header. buildHeader lays out the version, opcode, body
 * length and flag, and the static readers pull those fields back out of a received array. OpCode
 * ties each 4-byte code to one packet class, and OpcodeMapper indexes that table in reverse. Every
 * integer goes through intBytes and readInt as four big-endian bytes. Only getOpcodeFromPacket
 * checks the length and version; the other readers index the array directly and throw on one that
 * is too short.
 */
package com.galnovex.uap.sns.protocol.packet;

import com.galnovex.uap.sns.protocol.packet.IQ.items.request.PubaccountItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.items.result.PubaccountItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.organization.OrgItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.organization.OrgItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.request.MUCSearchRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.request.PubaccountSearchRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.request.UserSearchRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.result.MUCSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.result.PubaccountSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.result.UserSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.sync.MUCIncrementalSyncPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.sync.RosterIncrementalSyncPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.RosterVCardsPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentOperationPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentRequestPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentResultPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentSearchPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.DirectoryOperationPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.OperationResultPacket;
import com.galnovex.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageCarbonPacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageNotifyPacket;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.galnovex.uap.sns.protocol.packet.message.PubAccountMessagePacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCCollectPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCInfoPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCOperationPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresenceMUCNotifyPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresenceMUCPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;
import com.galnovex.uap.sns.protocol.packet.sip.SIPInitiatePacket;
import com.galnovex.uap.sns.protocol.packet.sip.SIPResponsePacket;
import com.galnovex.uap.sns.protocol.packet.stream.AuthPacket;
import com.galnovex.uap.sns.protocol.packet.stream.ErrorPacket;
import com.galnovex.uap.sns.protocol.packet.stream.PingPacket;
import com.galnovex.uap.sns.protocol.packet.stream.StreamErrorPacket;

import java.util.Arrays;

/**
 * The 13-byte header in front of each packet's body on the wire, big-endian:
 * <pre>
 * 0      version (1)
 * 1..4   opcode: the packet's kind
 * 5..8   body length in bytes
 * 9..12  flag: the body's {@link com.galnovex.uap.sns.protocol.parser.CompressStrategy.Strategy}
 *        by ordinal (0 plain JSON, 1 zipped)
 * </pre>
 */
public class Header {
  /**
   * This is the sum of the 1 + 4 + 4 + 4 field bytes, and also the offset at which the body
   * starts.
   */
  public static final int LENGTH = 13;

  /**
   * buildHeader writes this at byte 0, and getOpcodeFromPacket returns null for any other first
   * byte.
   */
  public static final byte VERSION = 1;

  /** The kinds of packet and their opcodes. */
  public static enum OpCode {
    /**
     * The high byte of each code follows the packet's package: 0x01 stream, 0x02 message, 0x03
     * presence, 0x04 IQ, 0x05 muc, 0x06 attachment and 0x07 sip. Codes must stay unique because
     * fromBytes returns the first match. Each class must appear once because OpcodeMapper keeps
     * only the last constant it sees for a class.
     */
    AUTH(0x0101, AuthPacket.class),
    PING(0x0102, PingPacket.class),
    ERROR(0x0103, ErrorPacket.class),
    STREAM_ERROR(0x0104, StreamErrorPacket.class),
    MESSAGE(0x0201, MessagePacket.class),
    MUC_MESSAGE(0x0202, MUCMessagePacket.class),
    PUBACCOUNT_MESSAGE(0x0203, PubAccountMessagePacket.class),
    MESSAGE_CARBON(0x0204, MessageCarbonPacket.class),
    MESSAGE_RECEIPTS(0x0205, MessageReceiptsPacket.class),
    MESSAGE_NOTIFY(0x0206, MessageNotifyPacket.class),
    PRESENCE(0x0301, PresencePacket.class),
    PRESENCE_MUC(0x0302, PresenceMUCPacket.class),
    PRESENCE_MUC_NOTIFY(0x0303, PresenceMUCNotifyPacket.class),
    VCARD(0x0401, VCardPacket.class),
    ROSTER_VCARDS(0x0402, RosterVCardsPacket.class),
    ORG_ITEMS_REQUEST(0x0403, OrgItemsRequestPacket.class),
    ORG_ITEMS_RESULT(0x0404, OrgItemsResultPacket.class),
    PUBACCOUNT_ITEMS_REQUEST(0x0405, PubaccountItemsRequestPacket.class),
    PUBACCOUNT_ITEMS_RESULT(0x0406, PubaccountItemsResultPacket.class),
    PUBACCOUNT_SEARCH_REQUEST(0x0407, PubaccountSearchRequestPacket.class),
    PUBACCOUNT_SEARCH_RESULT(0x0408, PubaccountSearchResultPacket.class),
    USER_SEARCH_REQUEST(0x0409, UserSearchRequestPacket.class),
    USER_SEARCH_RESULT(0x040A, UserSearchResultPacket.class),
    MUC_SEARCH_REQUEST(0x040B, MUCSearchRequestPacket.class),
    MUC_SEARCH_RESULT(0x040C, MUCSearchResultPacket.class),
    ROSTER_INCREMENTAL_SYNC(0x040D, RosterIncrementalSyncPacket.class),
    MUC_INCREMENTAL_SYNC(0x040E, MUCIncrementalSyncPacket.class),
    MUC_COLLECT(0x0501, MUCCollectPacket.class),
    MUC_OPERATION(0x0502, MUCOperationPacket.class),
    MUC_INFO(0x0503, MUCInfoPacket.class),
    ATTACHMENT_REQUEST(0x0601, AttachmentRequestPacket.class),
    ATTACHMENT_RESULT(0x0602, AttachmentResultPacket.class),
    ATTACHMENT_SEARCH(0x0603, AttachmentSearchPacket.class),
    ATTACHMENT_SEARCH_RESULT(0x0604, AttachmentSearchResultPacket.class),
    DIRECTORY_OPERATION(0x0605, DirectoryOperationPacket.class),
    ATTACHMENT_OPERATION(0x0606, AttachmentOperationPacket.class),
    OPERATION_RESULT(0x0607, OperationResultPacket.class),
    SIP_INITIATE(0x0701, SIPInitiatePacket.class),
    SIP_RESPONSE(0x0702, SIPResponsePacket.class);

    /**
     * Each code is sent as a full 4-byte int, so 0x040A goes out as 00 00 04 0A.
     */
    private final int code;

    private final Class<? extends JumpPacket> packetClass;

    private OpCode(int code, Class<? extends JumpPacket> packetClass) {
      this.code = code;
      this.packetClass = packetClass;
    }

    public Class<? extends JumpPacket> getPacketClass() {
      return packetClass;
    }

    /**
     * Returns a new array on each call, so a caller can change it without touching the constant.
     */
    public byte[] getBytes() {
      return intBytes(code);
    }

    /** The opcode of 4 bytes, or null when they name none. */
    public static OpCode fromBytes(byte[] bytes) {
      // Any array that is not exactly 4 bytes long is rejected instead of being read in part.
      if (bytes == null || bytes.length != 4) {
        return null;
      }
      int code = readInt(bytes, 0);
      // This is a linear scan over all 39 constants, and values() copies the array on each call.
      for (OpCode opCode : values()) {
        if (opCode.code == code) {
          return opCode;
        }
      }
      return null;
    }
  }

  public static byte[] buildHeader(byte[] opcode, int bodyLen, int flag) {
    // For example, buildHeader(MESSAGE bytes, 300, 1) gives 01 | 00 00 02 01 | 00 00 01 2C | 00 00
    // 00 01.
    byte[] header = new byte[LENGTH];
    header[0] = VERSION;
    // Only the first 4 bytes of opcode are copied; a shorter array makes System.arraycopy throw an
    // IndexOutOfBoundsException.
    System.arraycopy(opcode, 0, header, 1, 4);
    System.arraycopy(intBytes(bodyLen), 0, header, 5, 4);
    System.arraycopy(intBytes(flag), 0, header, 9, 4);
    return header;
  }

  /** The opcode of a header (or of a whole packet), or null when it is short, of another version or of no known kind. */
  public static OpCode getOpcodeFromPacket(byte[] packet) {
    // The length is checked before byte 0 is read, so a null or empty array returns null instead
    // of throwing.
    if (packet == null || packet.length < LENGTH || packet[0] != VERSION) {
      return null;
    }
    // This takes bytes 1 to 4; the end index of copyOfRange is exclusive, hence 5.
    return OpCode.fromBytes(Arrays.copyOfRange(packet, 1, 5));
  }

  /** The body length that the header gives. */
  public static int getPacketSize(byte[] packet) {
    // This is the length that the header declares, not packet.length - 13, and the two differ when
    // the array holds a partial or extra body. An array shorter than 9 bytes throws
    // ArrayIndexOutOfBoundsException.
    return readInt(packet, 5);
  }

  public static int getFlag(byte[] packet) {
    // This reads bytes 9 to 12, so the array needs the full 13 bytes or an
    // ArrayIndexOutOfBoundsException is thrown.
    return readInt(packet, 9);
  }

  /** What follows the header. */
  public static byte[] getBodyBytes(byte[] packet) {
    // Returns everything after byte 13, whatever length the header declares. An array of exactly
    // 13 bytes gives an empty array, and a shorter one makes copyOfRange throw
    // IllegalArgumentException.
    return Arrays.copyOfRange(packet, LENGTH, packet.length);
  }

  private static byte[] intBytes(int value) {
    // The unsigned shifts and byte casts keep 8 bits at a time, so 0x0203 becomes 00 00 02 03.
    return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
  }

  private static int readInt(byte[] bytes, int offset) {
    // Masking with 0xff undoes the sign extension of Java's signed bytes; without it a byte 0x80
    // would set all the higher bits. For example, 00 00 01 2C reads back as 300.
    return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
        | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
  }
}
