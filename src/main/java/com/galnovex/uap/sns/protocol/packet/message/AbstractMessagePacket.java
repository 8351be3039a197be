package com.galnovex.uap.sns.protocol.packet.message;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * A chat message: its kind of conversation, the kind and text (JSON) of its content, the server's
 * time (ms), whether the sender asks for receipts, and the message version of a big group's
 * history.
 */
public abstract class AbstractMessagePacket extends BasicJumpPacket {
  private static final long serialVersionUID = -3057432281470375206L;

  /** The kind of conversation. */
  public static enum Type {
    chat, groupchat, pubaccount
  }

  /** The kind of content, with the number that the message rows store. */
  public static enum ContentType {
    /**
     * These numbers are what message rows store, so changing one makes valueOf(int) throw or map
     * stored rows to another kind; prompt and voip lie outside the powers of two.
     */
    text(2), file(4), image(8), pubsingle(16), pubmixed(32), audio(64), location(128), share(256),
    prompt(1001), voip(1002);

    private final int value;

    private ContentType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    /** @throws IllegalArgumentException for a number that is no kind of content */
    public static ContentType valueOf(int value) {
      for (ContentType type : values()) {
        if (type.value == value) {
          return type;
        }
      }
      throw new IllegalArgumentException("unknown content type " + value);
    }
  }

  private Type type;

  private ContentType contentType;

  /**
   * JSON text whose shape depends on contentType.
   */
  private String content;

  /**
   * Server time in milliseconds; no constructor sets it, so it stays 0 until set.
   */
  private long dateline;

  private boolean receipts;

  /**
   * Version in a big group's history; 0 unless set.
   */
  private int packetVersion;

  protected AbstractMessagePacket() {
  }

  /**
   * dateline and packetVersion are not taken here and stay 0.
   */
  protected AbstractMessagePacket(String from, String to, Type type, ContentType contentType,
      String content, boolean receipts) {
    super(from, to);
    this.type = type;
    this.contentType = contentType;
    this.content = content;
    this.receipts = receipts;
  }

  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  public ContentType getContentType() {
    return contentType;
  }

  public void setContentType(ContentType contentType) {
    this.contentType = contentType;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public long getDateline() {
    return dateline;
  }

  public void setDateline(long dateline) {
    this.dateline = dateline;
  }

  public boolean isReceipts() {
    return receipts;
  }

  public void setReceipts(boolean receipts) {
    this.receipts = receipts;
  }

  public int getPacketVersion() {
    return packetVersion;
  }

  public void setPacketVersion(int packetVersion) {
    this.packetVersion = packetVersion;
  }
}
