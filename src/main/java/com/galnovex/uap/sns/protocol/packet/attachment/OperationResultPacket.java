/*
 * Holds the result of one cloud-disk change as a serializable bean: a timestamp plus a folder
 * entry and a file entry, each set independently through its own setter. Nothing ties the three
 * together, so readers should null-check both items before use.
 */
package com.galnovex.uap.sns.protocol.packet.attachment;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.AttachmentItem;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.DirectoryItem;

/** A cloud-disk change done: the folder or file as it now is, and the server's time (ms). */
public class OperationResultPacket extends BasicJumpPacket {
  private static final long serialVersionUID = 5907409981337307839L;

  /**
   * Reads 0 when never set.
   */
  private long ts;

  private DirectoryItem directory;

  private AttachmentItem attach;

  public long getTs() {
    return ts;
  }

  public void setTs(long ts) {
    this.ts = ts;
  }

  public DirectoryItem getDirectory() {
    return directory;
  }

  public void setDirectory(DirectoryItem directory) {
    this.directory = directory;
  }

  public AttachmentItem getAttach() {
    return attach;
  }

  public void setAttach(AttachmentItem attach) {
    this.attach = attach;
  }
}
