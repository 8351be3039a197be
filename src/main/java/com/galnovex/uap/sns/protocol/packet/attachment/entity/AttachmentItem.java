/*
 * Serializable bean for one file entry. Each field is read and written only through its getter and
 * setter, with no validation or defaults beyond Java's zero and null.
 */
package com.galnovex.uap.sns.protocol.packet.attachment.entity;

import java.io.Serializable;

/** A file on the cloud disk: attachment id, name, size in bytes, who uploaded it and when (ms), how often it was downloaded. */
public class AttachmentItem implements Serializable {
  private static final long serialVersionUID = -62460546609577149L;

  private String attachId;

  private String name;

  /**
   * A long, so sizes above 2 GB fit; an unset entry reads 0.
   */
  private long size;

  private String creator;

  /**
   * Reads 0 when never set, which cannot be told apart from a real zero timestamp.
   */
  private long createDate;

  /**
   * A long counter; an unset entry reads 0 rather than null.
   */
  private long downloadCounts;

  public String getAttachId() {
    return attachId;
  }

  public void setAttachId(String attachId) {
    this.attachId = attachId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }

  public long getCreateDate() {
    return createDate;
  }

  public void setCreateDate(long createDate) {
    this.createDate = createDate;
  }

  public long getDownloadCounts() {
    return downloadCounts;
  }

  public void setDownloadCounts(long downloadCounts) {
    this.downloadCounts = downloadCounts;
  }
}
