/*
 * Turns wire bytes or a JSON list into packets: the binary paths read the opcode from the header,
 * the opcode picks a deserializer from DeserializerManager, and that deserializer parses the body
 * text. The JSON list path decodes each entry's Base64 opcode and body through the same per-opcode
 * step and skips entries that fail. decompress reads back the one-entry zip that
 * DefaultPacketEncoder.compress writes.
 */
package com.galnovex.uap.sns.protocol.parser;

import com.alibaba.fastjson.JSON;
import com.galnovex.uap.sns.protocol.packet.Header;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.parser.deserialize.DeserializerManager;
import com.galnovex.uap.sns.protocol.parser.deserialize.deserializer.Deserializer;
import com.galnovex.uap.sns.protocol.parser.rest.entity.PacketEntities;
import com.galnovex.uap.sns.protocol.parser.rest.entity.PacketEntity;
import com.galnovex.uap.sns.protocol.parser.rest.entity.PacketList;
import com.galnovex.uap.sns.protocol.util.Base64;
import com.galnovex.uap.sns.protocol.util.logger.JumpLogger;
import com.galnovex.uap.sns.protocol.util.logger.JumpLoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

public class DefaultPacketDecoder implements PacketDecoder {
  private JumpLogger logger = JumpLoggerFactory.getLogger();

  public JumpPacket decode(byte[] packet) {
    // 13 is the header length
    Header.OpCode opcode = this.validatePacket(packet, packet.length - 13);
    byte[] bodyBytes = Header.getBodyBytes(packet);
    // Body bytes become text with the platform default charset.
    return decode(opcode, new String(bodyBytes));
  }

  public JumpPacket decode(byte[] headerBytes, byte[] bodyBytes) {
    Header.OpCode opcode = Header.getOpcodeFromPacket(headerBytes);
    // Split header and body skip the size check, and a null body passes null text to the
    // deserializer.
    return decode(opcode, bodyBytes != null ? new String(bodyBytes) : null);
  }

  private Header.OpCode validatePacket(byte [] packet, int bodyLen) {
    Header.OpCode opcode = Header.getOpcodeFromPacket(packet);
    if (opcode == null) {
      String errMsg = "invalid packet header " + Arrays.toString(packet);
      // The body is added to the message only when bytes exist beyond the header.
      if (packet.length > 13) {
        errMsg += " with body: " + new String(Header.getBodyBytes(packet));
      }

      throw new IllegalArgumentException(errMsg);
    }

    int len = Header.getPacketSize(packet);
    if (len != bodyLen) {
      throw new IllegalArgumentException("invalid packet, packet size is " + bodyLen
          + " we assume should be " + len
          + ",  maybe broken.");
    }

    return opcode;
  }

  protected JumpPacket decode(Header.OpCode opcode, String json) {
    // An opcode with no registered deserializer yields null rather than an error.
    Deserializer deserializer = DeserializerManager.getInstance().getDeserializer(opcode);
    if (deserializer == null) {
      return null;
    }

    return deserializer.deserialize(json);
  }

  @Override
  public PacketList decode(String json) {
    PacketList packetList = new PacketList();

    final PacketEntities packetEntities = JSON.parseObject(json, PacketEntities.class);
    // A null parse result gives an empty list with no paging values set.
    if (packetEntities == null) {
      return packetList;
    }
    // an empty page still brings its version and place in the list
    packetList.setVersion(packetEntities.getVersion());
    packetList.setCount(packetEntities.getCount());
    packetList.setSize(packetEntities.getSize());
    packetList.setStart(packetEntities.getStart());
    if (packetEntities.getPackets() == null || packetEntities.getPackets().size() == 0) {
      return packetList;
    }
    for (PacketEntity entity : packetEntities.getPackets()) {
      byte[] opcode = null;
      // A bad Base64 opcode or an unknown opcode is logged and that entry is skipped, so one bad
      // entry does not stop the rest of the list.
      try {
        opcode = Base64.decode(entity.getOpcode());
      } catch (UnsupportedEncodingException e) {
        logger.error(e.getClass().getName() + " when decode json of packet list", e);
        continue;
      }

      Header.OpCode code = Header.OpCode.fromBytes(opcode);
      if (code == null) {
        logger.warn("unsupport jump packet with header bytes: " + Arrays.toString(opcode));
        continue;
      }

      // Any exception while deserializing one body is logged and only that entry is dropped.
      try {
        JumpPacket packet = decode(code, entity.getBody());
        packetList.addPackets(packet);
      } catch (Exception e) {
        logger.error(e.getClass().getName() + " when decode json of packet list", e);
        continue;
      }
    }

    return packetList;
  }

  @Override
  public String decompress(byte[] data) {
    if (data == null) {
      return null;
    }

    ZipInputStream zipInputStream = null;
    ByteArrayInputStream byteArrayInputStream = null;
    ByteArrayOutputStream byteArrayOutputStream = null;
    String result = null;
    try {
      byteArrayOutputStream = new ByteArrayOutputStream();
      byteArrayInputStream = new ByteArrayInputStream(data);
      zipInputStream = new ZipInputStream(byteArrayInputStream);
      // Only the first zip entry is read; any later entries are ignored.
      zipInputStream.getNextEntry();
      int rlt = 0;
      byte[] buf = new byte[1024];

      while ((rlt = zipInputStream.read(buf)) != -1)
        byteArrayOutputStream.write(buf, 0, rlt);

      // An IOException before this assignment leaves result null, so a corrupt archive returns
      // null; the text uses the platform default charset.
      result = byteArrayOutputStream.toString();

    } catch (IOException e) {
    } finally {
      if (zipInputStream != null)
        try {
          zipInputStream.close();
        } catch (IOException e) {
        }
      if (byteArrayInputStream != null)
        try {
          byteArrayInputStream.close();
        } catch (IOException e) {
        }

      if (byteArrayOutputStream != null)
        try {
          byteArrayOutputStream.close();
        } catch (IOException e) {
        }
    }
    return result;
  }

}
