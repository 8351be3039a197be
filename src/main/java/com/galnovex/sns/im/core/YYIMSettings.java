/*
 * Reads and writes the IM's settings: server addresses and ports, the app's enterprise and
 * application ids, the new-message notification switches, the offline-message version and the
 * flags for data already loaded. Every getter asks YYIMPreferenceConfig again and falls back to
 * the default in YYIMConfigConstants. Every setter writes straight through. The only thing held
 * here is the message notify listener, which lives only in this object.
 */
package com.galnovex.sns.im.core;

import android.net.Uri;
import android.text.TextUtils;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.util.message.YYMessageNotifyListener;

/**
 * IM配置参数
 * <p>
 * Each value is read from YYIMPreferenceConfig under its YYIMConfigConstants key at every call,
 * with the default given there, so a value the app stores takes effect on the next read.
 */
public class YYIMSettings {

	/**
	 * Kept only in memory on this instance, unlike every other setting here; it is not persisted
	 * and stays null until setMessageNotifyListener is called.
	 */
	private YYMessageNotifyListener messageNotifyListener;

	/**
	 * Fetched on each call instead of being kept in a field, so each read sees the store as it is
	 * at that moment.
	 */
	private static YYIMPreferenceConfig config() {
		return YYIMPreferenceConfig.getInstance();
	}

	public String getImServer() {
		return config().getString(YYIMConfigConstants.IM_SERVER, YYIMConfigConstants.DEFAULT_IM_SERVER);
	}

	/**
	 * The TLS port when TLS is on, else the plain port; a String either way, as the connection
	 * parses it.
	 */
	public String getImServerPort() {
		// The TLS switch decides which key is read; turning it on changes the port returned
		// without touching the stored plain port.
		if (isSLLConnect()) {
			// The TLS port is stored as an int and turned into text, so both branches return the
			// same type; an int stored as 7 comes back as "7".
			return String.valueOf(config().getInt(YYIMConfigConstants.IM_SSL_SERVER_PORT, YYIMConfigConstants.DEFAULT_IM_SSL_SERVER_PORT));
		}
		// The plain port is stored as text and returned unparsed, so whatever text was stored
		// reaches the connection unchanged.
		return config().getString(YYIMConfigConstants.IM_SERVER_PORT, YYIMConfigConstants.DEFAULT_IM_SERVER_PORT);
	}

	public String getImServerName() {
		return config().getString(YYIMConfigConstants.IM_SERVER_NAME, YYIMConfigConstants.DEFAULT_IM_SERVER_NAME);
	}

	public boolean isSLLConnect() {
		return config().getBoolean(YYIMConfigConstants.IS_SLL_CONNECT, YYIMConfigConstants.DEFAULT_SLL_CONNECT);
	}

	public int getServletPort() {
		return config().getInt(YYIMConfigConstants.SERVLET_PORT, YYIMConfigConstants.DEFAULT_SERVLET_SHORT_PORT);
	}

	public int getSSLShortServletPort() {
		return config().getInt(YYIMConfigConstants.SSL_SERVLET_PORT, YYIMConfigConstants.DEFAULT_SERVLET_SSL_SHORT_PORT);
	}

	/** Enterprise id of the ids (user.app.etp); no default, the app stores it. */
	public String getEtpKey() {
		// When the app never stored this key, an empty string comes back, not null, so callers
		// test for emptiness.
		return config().getString(YYIMConfigConstants.ETP_KEY, "");
	}

	/** Application id of the ids (user.app.etp); no default, the app stores it. */
	public String getAppKey() {
		return config().getString(YYIMConfigConstants.APP_KEY, "");
	}

	/** App key of the conference service, part of its request signature. */
	public String getAppkeyTemp() {
		return config().getString(YYIMConfigConstants.APPKEY_TEMP, "");
	}

	/** Account of the company at the conference service. */
	public String getAccountIdentify() {
		return config().getString(YYIMConfigConstants.COMPANY_IDENTIFER, "");
	}

	public String getFileServer() {
		return config().getString(YYIMConfigConstants.FILE_SERVER, YYIMConfigConstants.DEFAULT_FILE_SERVER);
	}

	public String getMessageVersionServer() {
		return config().getString(YYIMConfigConstants.MESSAGE_VERSION_SERVER, YYIMConfigConstants.DEFAULT_MESSAGE_VERSION_SERVER);
	}

	public String getGroupMessageVersionServer() {
		return config().getString(YYIMConfigConstants.GROUP_MESSAGE_VERSION_SERVER, YYIMConfigConstants.DEFAULT_GROUP_MESSAGE_VERSION_SERVER);
	}

	public String getConferenceUrl() {
		return config().getString(YYIMConfigConstants.CONFERENCE_URL, YYIMConfigConstants.DEFAULT_CONFERENCE_SERVICE);
	}

	public String getIMConferenceUrl() {
		return config().getString(YYIMConfigConstants.IM_CONFERENCE_URL, YYIMConfigConstants.DEFAULT_IM_CONFERENCE_SERVICE);
	}

	public String getModifyPasswordServlet() {
		return config().getString(YYIMConfigConstants.MODIFY_PASSWORD_SERVLET, YYIMConfigConstants.DEFAULT_MODIFY_PASSWORD_SERVLET);
	}

	/** Version of the last offline-message page stored. */
	public long getMessageVersion() {
		// Until setMessageVersion stores the version of a page, this returns the default from
		// YYIMConfigConstants.
		return config().getLong(YYIMConfigConstants.MESSAGE_VERSION, YYIMConfigConstants.DEFAULT_MESSAGE_VERSION);
	}

	public void setMessageVersion(long version) {
		config().setLong(YYIMConfigConstants.MESSAGE_VERSION, version);
	}

	public boolean isNewmsgRemind() {
		return config().getBoolean(YYIMConfigConstants.NEWMSG_REMIND, YYIMConfigConstants.DEFAULT_NEWMSG_REMIND);
	}

	public boolean isNewmsgPreview() {
		return config().getBoolean(YYIMConfigConstants.NEWMSG_PREVIEW, YYIMConfigConstants.DEFAULT_NEWMSG_PREVIEW);
	}

	public boolean isNewmsgVibration() {
		return config().getBoolean(YYIMConfigConstants.NEWMSG_VIBRATION, YYIMConfigConstants.DEFAULT_NEWMSG_VIBRATION);
	}

	public boolean isNewmsgRingmode() {
		return config().getBoolean(YYIMConfigConstants.NEWMSG_RINGMODE, YYIMConfigConstants.DEFAULT_NEWMSG_RINGMODE);
	}

	/** The ringtone chosen for new messages, or null for the system's notification sound. */
	public Uri getNewmsgRingUri() {
		// The default is null, so an unset key and an empty stored string both take the null
		// branch below.
		String uri = config().getString(YYIMConfigConstants.NEWMSG_RINGURI, null);
		// Both null and "" give null, which means the system sound; any other text is parsed as a
		// Uri without checking that it names an existing ringtone.
		return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
	}

	public boolean getAutoAcceptRosterInvite() {
		return config().getBoolean(YYIMConfigConstants.AUTO_ACCEPT_ROSTER, YYIMConfigConstants.DEFAULT_AUTO_ACCEPT_ROSTER_INVITE);
	}

	public boolean getAutoRefuseRosterInvite() {
		return config().getBoolean(YYIMConfigConstants.AUTO_REFUSE_ROSTER, YYIMConfigConstants.DEFAULT_AUTO_REFUSE_ROSTER_INVITE);
	}

	public boolean getRosterLoadedInCustomer() {
		return config().getBoolean(YYIMConfigConstants.ROSTER_LOADED_IN_CUSTOMER, YYIMConfigConstants.DEFAULT_ROSTER_LOADED_IN_CUSTOMER);
	}

	/**
	 * Each loaded flag is its own preference under its own key; setting one leaves the others
	 * unchanged.
	 */
	public void setRosterLoadedInCustomer(boolean loaded) {
		config().setBoolean(YYIMConfigConstants.ROSTER_LOADED_IN_CUSTOMER, loaded);
	}

	public boolean getChatGroupLoadedInCustomer() {
		return config().getBoolean(YYIMConfigConstants.CHATGROUP_LOADED_IN_CUSTOMER, YYIMConfigConstants.DEFAULT_CHATGROUP_LOADED_IN_CUSTOMER);
	}

	public void setChatGroupLoadedInCustomer(boolean loaded) {
		config().setBoolean(YYIMConfigConstants.CHATGROUP_LOADED_IN_CUSTOMER, loaded);
	}

	public boolean getChatGroupMemberLoadedInCustomer() {
		return config().getBoolean(YYIMConfigConstants.MEMBER_LOADED_IN_CUSTOMER, YYIMConfigConstants.DEFAULT_MEMBER_LOADED_IN_CUSTOMER);
	}

	public void setChatGroupMemberLoadedInCustomer(boolean loaded) {
		config().setBoolean(YYIMConfigConstants.MEMBER_LOADED_IN_CUSTOMER, loaded);
	}

	public boolean getUserLoadedInCustomer() {
		return config().getBoolean(YYIMConfigConstants.USER_LOADED_IN_CUSTOMER, YYIMConfigConstants.DEFAULT_USER_LOADED_IN_CUSTOMER);
	}

	public void setUserLoadedInCustomer(boolean loaded) {
		config().setBoolean(YYIMConfigConstants.USER_LOADED_IN_CUSTOMER, loaded);
	}

	public boolean getTokenLoadedInCustomer() {
		return config().getBoolean(YYIMConfigConstants.TOKEN_LOADED_IN_CUSTOMER, YYIMConfigConstants.DEFAULT_TOKEN_LOADED_IN_CUSTOMER);
	}

	public void setTokenLoadedInCustomer(boolean loaded) {
		config().setBoolean(YYIMConfigConstants.TOKEN_LOADED_IN_CUSTOMER, loaded);
	}

	/** Whether the server named userId a manager of the public cloud disk (mark 1). */
	public boolean isCloudDiskPublicManager(String userId) {
		// The key is the constant, an underscore and the user id, so each user has a separate
		// mark; for user id "u1" the key ends in "_u1". Only a stored mark of exactly 1 reads as
		// true. A missing mark falls back to the default, which counts only if the default itself
		// is 1.
		return config().getInt(YYIMConfigConstants.CLOUD_DISK_PUBLIC_MANAGER + "_" + userId,
				YYIMConfigConstants.DEFAULT_CLOUD_DISK_PUBLIC_MANAGE) == 1;
	}

	/**
	 * Writes under the same per-user key that isCloudDiskPublicManager reads; any int is stored,
	 * but only 1 reads back as true.
	 */
	public void setCloudDiskPublicManagerMark(int mark, String userId) {
		config().setInt(YYIMConfigConstants.CLOUD_DISK_PUBLIC_MANAGER + "_" + userId, mark);
	}

	public YYMessageNotifyListener getMessageNotifyListener() {
		return messageNotifyListener;
	}

	public void setMessageNotifyListener(YYMessageNotifyListener messageNotifyListener) {
		this.messageNotifyListener = messageNotifyListener;
	}
}
