/*
 * Turns a packet into wire bytes by serializing it with the serializer SerializerManager picks for
 * it, then putting a header built from the packet's opcode bytes, body length and flag in front of
 * the body. compress wraps text in a one-entry zip archive, the form
 * DefaultPacketDecoder.decompress reads back.
 */
package com.galnovex.uap.sns.protocol.parser;

import com.galnovex.uap.sns.protocol.OpcodeMapper;
import com.galnovex.uap.sns.protocol.packet.Header;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.parser.serialize.SerializerManager;
import com.galnovex.uap.sns.protocol.util.logger.JumpLogger;
import com.galnovex.uap.sns.protocol.util.logger.JumpLoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DefaultPacketEncoder implements PacketEncoder {

  @Override
  public byte[] encode(JumpPacket packet) {
    // Without a flag the header carries flag 0.
    return encode(0, packet);
  }

  @Override
  public byte[] encode(int flag, JumpPacket packet) {
    if (packet == null) {
      throw new IllegalArgumentException("packet can not be null.");
    }

    byte[] body = SerializerManager.getSerializer(packet).serialize(packet);
    // A null body counts as length 0 in the header.
    int bodyLen = body == null ? 0 : body.length;
    // Bodies over 10000 bytes are only logged as a warning; the packet is still encoded.
    if (bodyLen > 10000) {
      JumpLogger logger = JumpLoggerFactory.getLogger();
      StringBuffer buffer =
          new StringBuffer("exlarge packet with size ").append(bodyLen).append(" and packet ")
              .append(packet.getClass().getSimpleName());
      logger.warn(buffer.toString());
    }

    byte[] header = Header.buildHeader(OpcodeMapper.getOpCodeBytesByPacket(packet), bodyLen, flag);
    byte[] packetInBytes = BytesUtil.arraycat(header, body);
    return packetInBytes;
  }

  @Override
  public byte[] compress(String data) {
    if (data == null) {
      return null;
    }

    ByteArrayOutputStream byteArrayOutputStream = null;
    ZipOutputStream zipOutputStream = null;
    byte[] result = null;
    try {
      byteArrayOutputStream = new ByteArrayOutputStream();
      zipOutputStream = new ZipOutputStream(byteArrayOutputStream);
      // The entry is named "0"; the decoder reads the first entry whatever its name.
      ZipEntry zipEntry = new ZipEntry("0");
      zipOutputStream.putNextEntry(zipEntry);
      // Text becomes bytes with the platform default charset, the same default the decoder uses to
      // turn them back into text.
      zipOutputStream.write(data.getBytes());
      zipOutputStream.closeEntry();
      // An IOException in any step above leaves result null, so the method returns null.
      result = byteArrayOutputStream.toByteArray();

    } catch (IOException e) {
    } finally {
      if (zipOutputStream != null) {
        try {
          zipOutputStream.close();
        } catch (IOException e) {
        }
      }
      if (byteArrayOutputStream != null) {
        try {
          byteArrayOutputStream.close();
        } catch (IOException e) {
        }
      }
    }
    return result;
  }
}
