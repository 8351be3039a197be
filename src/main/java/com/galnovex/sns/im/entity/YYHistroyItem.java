/*
 * A plain holder for one message of a big group's history page, with only the default constructor
 * and setters to fill it. No field is checked or converted: sender and content are kept as given,
 * dateline and version as plain numbers.
 */
package com.galnovex.sns.im.entity;

/**
 * One message of a big group's history page (YYHistroyList): {"packetId", "sender",
 * "contentType", "content", "dateline", "version"}.
 */
public class YYHistroyItem {

	private String packetId;
	private String sender;
	private int contentType;
	private String content;
	private long dateline;
	private int version;

	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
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

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
