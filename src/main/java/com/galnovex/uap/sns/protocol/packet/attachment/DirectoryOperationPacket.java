package com.galnovex.uap.sns.protocol.packet.attachment;

/** A change of a folder: dirId is the folder itself. */
public class DirectoryOperationPacket extends OperationPacket {
  /**
   * Adds no fields; only its class, and so its opcode, differs.
   */
  private static final long serialVersionUID = 8123608047961426307L;
}
