/*
 * Turns message content back and forth between an object and the JSON text sent in packets and
 * kept in the message column. Outgoing content is built with a type, stamped with the current
 * time, filled through setters, checked with check and serialized with parseContent. Incoming or
 * stored text goes back through fromJson, reached from parseMessage or YYMessage.getChatContent.
 * parseContent chooses the shape by type, while fromJson mostly chooses by the JSON shape it
 * finds, so both must change together when a type is added. localFilePath is held only in the
 * object.
 */
package com.galnovex.sns.im.entity;

import android.text.TextUtils;

import com.galnovex.sns.im.exception.YYIMMessageException;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息内容
 * <p>
 * The content of a message as it travels in the packet and sits in the message column, a JSON
 * object: {"content": ..., "dateline": ms, "atuser": [ids], "extend": text}. "content" is the
 * text for text, prompt and call-record messages (2, 1001, 1002); an object for attachments (4
 * file, 8 image, 64 audio, 128 location: attachId, fileName, fileSize, fileExtension, original,
 * duration, address, latitude, longitude) and shares (256: shareTitle, shareDesc, shareImageUrl,
 * shareUrl); an article object for a single public-account post (16) and an array of them for a
 * multi-article one (32). The local file path stays on this device and is not written.
 */
public class YYMessageContent implements Serializable {

	private static final long serialVersionUID = 1L;

	/** errno of a content check() refuses. */
	public static final int ERRNO_INVALID_CONTENT = 1003;

	/**
	 * Type code; selects the branch in check and parseContent, and in fromJson only whether an
	 * object is an article.
	 */
	private int type;
	private String message;
	/**
	 * Milliseconds; the current time at construction, replaced by the stored dateline when parsed.
	 */
	private long dateline;
	private List<String> atUser;
	private String extend;
	/**
	 * Written as a number whether set or not; 0 when absent on reading.
	 */
	private int original;
	private String localFilePath;
	private int duration;
	private String address;
	/**
	 * Boxed so a missing coordinate stays null: check needs both for a location, and putOpt leaves
	 * a null one out of the JSON.
	 */
	private Double latitude;
	private Double longitude;
	private String shareTitle;
	private String shareDesc;
	private String shareImageUrl;
	private String shareUrl;
	private String fileName;
	private long fileSize;
	private String fileExtension;
	private String attachId;
	private YYMessagePubContent messagePubContent;
	private List<YYMessagePubContent> pubContentMap;

	public YYMessageContent(int type) {
		this.type = type;
		// fromJson keeps this time only when the JSON has no dateline.
		this.dateline = System.currentTimeMillis();
	}

	public YYMessageContent(String message, int type) {
		this(type);
		this.message = message;
	}

	/**
	 * Refuses content that cannot make a message of its type: a text without text, an attachment
	 * whose local file is missing, a location without coordinates, a share without its url.
	 */
	public static void check(YYMessageContent content) throws YYIMMessageException {
		if (content == null) {
			throw new YYIMMessageException(ERRNO_INVALID_CONTENT, "content is null");
		}
		// Codes not listed, such as 16, 32, 1001 and 1002, pass without any check.
		switch (content.type) {
		case 2:
			if (TextUtils.isEmpty(content.message)) {
				throw new YYIMMessageException(ERRNO_INVALID_CONTENT, "text is empty");
			}
			break;
		case 4:
		case 8:
		case 64:
		case 128:
			// File, image, audio and location all need an existing local file; for a location the
			// coordinates are checked after that, so a missing file is reported first.
			if (TextUtils.isEmpty(content.localFilePath) || !new File(content.localFilePath).exists()) {
				throw new YYIMMessageException(ERRNO_INVALID_CONTENT, "file not exists: " + content.localFilePath);
			}
			if (content.type == 128 && (content.latitude == null || content.longitude == null)) {
				throw new YYIMMessageException(ERRNO_INVALID_CONTENT, "location without coordinates");
			}
			break;
		case 256:
			if (TextUtils.isEmpty(content.shareUrl)) {
				throw new YYIMMessageException(ERRNO_INVALID_CONTENT, "share without url");
			}
			break;
		default:
			break;
		}
	}

	/** The JSON form that is sent and stored. */
	public static String parseContent(YYMessageContent content) {
		try {
			JSONObject json = new JSONObject();
			switch (content.type) {
			case 4:
			case 8:
			case 64:
			case 128:
				// The same attachment fields are written for all four types: putOpt drops null
				// strings and coordinates, while fileSize, original and duration are always
				// written. An image with only attachId "a1" gives content with attachId, fileSize
				// 0, original 0 and duration 0 and no other keys.
				json.put("content", new JSONObject().putOpt("attachId", content.attachId)
						.putOpt("fileName", content.fileName).put("fileSize", content.fileSize)
						.putOpt("fileExtension", content.fileExtension).put("original", content.original)
						.put("duration", content.duration).putOpt("address", content.address)
						.putOpt("latitude", content.latitude).putOpt("longitude", content.longitude));
				break;
			case 256:
				json.put("content", new JSONObject().putOpt("shareTitle", content.shareTitle)
						.putOpt("shareDesc", content.shareDesc).putOpt("shareImageUrl", content.shareImageUrl)
						.putOpt("shareUrl", content.shareUrl));
				break;
			case 16:
				// With no article the key is left out, and fromJson then reads the message as
				// null.
				json.putOpt("content", content.messagePubContent == null ? null : content.messagePubContent.toJson());
				break;
			case 32:
				JSONArray articles = new JSONArray();
				if (content.pubContentMap != null) {
					for (YYMessagePubContent article : content.pubContentMap) {
						articles.put(article.toJson());
					}
				}
				// Written even when empty, so a multi-article message with no articles stores [],
				// which fromJson reads back as an empty list.
				json.put("content", articles);
				break;
			default:
				// Text types and any unlisted code store the plain message; a null message leaves
				// content out.
				json.putOpt("content", content.message);
				break;
			}
			json.put("dateline", content.dateline);
			// atuser appears only when set; an empty list is written as [].
			if (content.atUser != null) {
				json.put("atuser", new JSONArray(content.atUser));
			}
			json.putOpt("extend", content.extend);
			return json.toString();
		} catch (JSONException e) {
			// Wrapped as an unchecked exception, so callers need no throws clause; JSONObject
			// refuses a NaN or infinite latitude or longitude with a JSONException.
			throw new IllegalArgumentException(e);
		}
	}

	/** The content of a message received, of the packet's kind of content. */
	public static YYMessageContent parseMessage(String text, AbstractMessagePacket.ContentType contentType) {
		// The packet's content type supplies the type code fromJson keeps.
		return fromJson(text, contentType.getValue());
	}

	/**
	 * The content of a stored or received message of the given type; text that is not JSON is
	 * taken as the message itself.
	 */
	static YYMessageContent fromJson(String text, int type) {
		YYMessageContent content = new YYMessageContent(type);
		JSONObject json;
		try {
			// Any failure, JSONException or another exception such as from null text, makes the
			// raw text the message: "hello" with type 2 gives message "hello" dated now.
			json = new JSONObject(text);
		} catch (Exception e) {
			content.message = text;
			return content;
		}
		content.dateline = json.optLong("dateline", content.dateline);
		content.extend = json.optString("extend", null);
		JSONArray atUser = json.optJSONArray("atuser");
		if (atUser != null) {
			content.atUser = new ArrayList<String>();
			for (int i = 0; i < atUser.length(); i++) {
				// optString turns each entry into text, so non-string ids are kept in their text
				// form.
				content.atUser.add(atUser.optString(i));
			}
		}
		JSONArray articles = json.optJSONArray("content");
		JSONObject body = json.optJSONObject("content");
		// An array is taken as an article list whatever the type, and it is checked before the
		// object case.
		if (articles != null) {
			content.pubContentMap = new ArrayList<YYMessagePubContent>();
			for (int i = 0; i < articles.length(); i++) {
				content.pubContentMap.add(new YYMessagePubContent(articles.optJSONObject(i)));
			}
		} else if (body == null) {
			content.message = json.optString("content", null);
		} else if (type == 16) {
			content.messagePubContent = new YYMessagePubContent(body);
		} else {
			content.attachId = body.optString("attachId", null);
			content.fileName = body.optString("fileName", null);
			content.fileSize = body.optLong("fileSize");
			content.fileExtension = body.optString("fileExtension", null);
			content.original = body.optInt("original");
			content.duration = body.optInt("duration");
			content.address = body.optString("address", null);
			// has() keeps a missing coordinate null instead of the NaN optDouble would return.
			content.latitude = body.has("latitude") ? Double.valueOf(body.optDouble("latitude")) : null;
			content.longitude = body.has("longitude") ? Double.valueOf(body.optDouble("longitude")) : null;
			content.shareTitle = body.optString("shareTitle", null);
			content.shareDesc = body.optString("shareDesc", null);
			content.shareImageUrl = body.optString("shareImageUrl", null);
			content.shareUrl = body.optString("shareUrl", null);
		}
		return content;
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getDateline() {
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public List<String> getAtUser() {
		return atUser;
	}

	public void setAtUser(List<String> atUser) {
		this.atUser = atUser;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public int getOriginal() {
		return original;
	}

	public void setOriginal(int original) {
		this.original = original;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public void setShareDesc(String shareDesc) {
		this.shareDesc = shareDesc;
	}

	public void setShareImageUrl(String shareImageUrl) {
		this.shareImageUrl = shareImageUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public String getAttachId() {
		return attachId;
	}

	public void setAttachId(String attachId) {
		this.attachId = attachId;
	}

	public YYMessagePubContent getMessagePubContent() {
		return messagePubContent;
	}

	/**
	 * The article list of a multi-article message, or of any message whose content was a JSON
	 * array; null otherwise.
	 */
	public List<YYMessagePubContent> getPubContentMap() {
		return pubContentMap;
	}
}
