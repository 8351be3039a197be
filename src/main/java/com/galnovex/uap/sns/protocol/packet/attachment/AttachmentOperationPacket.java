package com.galnovex.uap.sns.protocol.packet.attachment;

/** A change of a file (an uploaded attachment) in the folder dirId. */
public class AttachmentOperationPacket extends OperationPacket {
  private static final long serialVersionUID = -3389201093817560921L;

  /**
   * attachId picks the file in dirId; the inherited fields say what to do with it.
   */
  private String attachId;

  public String getAttachId() {
    return attachId;
  }

  public void setAttachId(String attachId) {
    this.attachId = attachId;
  }
}
