/*
 * Carries only a list of found AttachmentItem files, which starts null; unlike
 * AttachmentResultPacket it has no folder list, owner or time.
 */
package com.galnovex.uap.sns.protocol.packet.attachment;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.AttachmentItem;

import java.util.List;

/** The files found. */
public class AttachmentSearchResultPacket extends BasicJumpPacket {
  private static final long serialVersionUID = 7265029283000394526L;

  private List<AttachmentItem> attachs;

  public List<AttachmentItem> getAttachs() {
    return attachs;
  }

  public void setAttachs(List<AttachmentItem> attachs) {
    this.attachs = attachs;
  }
}
