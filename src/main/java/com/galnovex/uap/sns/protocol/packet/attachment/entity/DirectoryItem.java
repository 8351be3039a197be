/*
 * Serializable bean for one folder entry, read and written only through plain getters and setters
 * with no checks. A never-set field reads as null, or 0 for the date.
 */
package com.galnovex.uap.sns.protocol.packet.attachment.entity;

import java.io.Serializable;

/** A folder on the cloud disk: id, name, who made it and when (ms). */
public class DirectoryItem implements Serializable {
  private static final long serialVersionUID = -3351480037896652918L;

  private String dirId;

  private String name;

  private String creator;

  /**
   * A long timestamp in milliseconds; 0 when never set.
   */
  private long createDate;

  public String getDirId() {
    return dirId;
  }

  public void setDirId(String dirId) {
    this.dirId = dirId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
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
}
