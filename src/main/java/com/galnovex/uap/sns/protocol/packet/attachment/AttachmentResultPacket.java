/*
 * The answer to an AttachmentRequestPacket: it carries its own dirId and owner, plus separate
 * lists of files and sub-folders, and both lists start null.
 */
package com.galnovex.uap.sns.protocol.packet.attachment;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.AttachmentItem;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.DirectoryItem;

import java.util.List;

/**
 * An owner's folder: its files and sub-folders, the server's time (ms), a code (200 when the list
 * is whole) and, for the public disk, admin 1 when the user manages it.
 */
public class AttachmentResultPacket extends BasicJumpPacket {
  private static final long serialVersionUID = -2170361658338372707L;

  private String dirId;

  private String owner;

  /**
   * A boxed Integer, so an absent value stays null instead of reading as 0.
   */
  private Integer admin;

  /**
   * A boxed Long, unlike the primitive ts in the request; unboxing it when it is absent, for
   * example to send as the next request's ts, throws NullPointerException.
   */
  private Long ts;

  /**
   * A primitive int, so an unset code reads as 0, never as 200.
   */
  private int code;

  private List<AttachmentItem> attachs;

  private List<DirectoryItem> dirs;

  public String getDirId() {
    return dirId;
  }

  public void setDirId(String dirId) {
    this.dirId = dirId;
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public Integer getAdmin() {
    return admin;
  }

  public void setAdmin(Integer admin) {
    this.admin = admin;
  }

  public Long getTs() {
    return ts;
  }

  public void setTs(Long ts) {
    this.ts = ts;
  }

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public List<AttachmentItem> getAttachs() {
    return attachs;
  }

  public void setAttachs(List<AttachmentItem> attachs) {
    this.attachs = attachs;
  }

  public List<DirectoryItem> getDirs() {
    return dirs;
  }

  public void setDirs(List<DirectoryItem> dirs) {
    this.dirs = dirs;
  }
}
