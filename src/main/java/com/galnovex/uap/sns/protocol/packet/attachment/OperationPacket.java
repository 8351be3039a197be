package com.galnovex.uap.sns.protocol.packet.attachment;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * A change on a cloud disk (the owner's: a user, a group or the public one): create, delete, move
 * (to newDirId) or rename (to name) an entry of the folder dirId; a new entry goes into newDirId.
 * The server answers with an {@link OperationResultPacket}.
 */
public abstract class OperationPacket extends BasicJumpPacket {
  private static final long serialVersionUID = -6373357062941734604L;

  /**
   * Lower-case constant names like the other packet enums; renaming one changes its name().
   */
  public static enum Operation {
    create, delete, move, rename
  }

  /**
   * All the fields start null; move reads newDirId, rename reads name, and a created entry goes
   * into newDirId.
   */
  private Operation operation;

  /**
   * Owner of the disk: a user, a group or the public one.
   */
  private String owner;

  private String dirId;

  private String newDirId;

  private String name;

  public Operation getOperation() {
    return operation;
  }

  public void setOperation(Operation operation) {
    this.operation = operation;
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public String getDirId() {
    return dirId;
  }

  public void setDirId(String dirId) {
    this.dirId = dirId;
  }

  public String getNewDirId() {
    return newDirId;
  }

  public void setNewDirId(String newDirId) {
    this.newDirId = newDirId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
