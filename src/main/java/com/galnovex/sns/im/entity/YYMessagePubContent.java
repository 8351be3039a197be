package com.galnovex.sns.im.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One article of a public-account message (types 16 and 32): its cover's thumbnail and its title.
 */
public class YYMessagePubContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private String coverThumbId;
	private String title;

	/**
	 * optString with a null default leaves the field null when the key is absent, so toJson can
	 * leave it out again.
	 */
	YYMessagePubContent(JSONObject json) {
		coverThumbId = json.optString("coverThumbId", null);
		title = json.optString("title", null);
	}

	JSONObject toJson() throws org.json.JSONException {
		// putOpt skips a null value, so a field that was absent stays absent in the JSON.
		return new JSONObject().putOpt("coverThumbId", coverThumbId).putOpt("title", title);
	}

	/** Attachment id of the cover's thumbnail. */
	public String getCoverThumbId() {
		return coverThumbId;
	}

	/** The article's title. */
	public String getTitle() {
		return title;
	}
}
