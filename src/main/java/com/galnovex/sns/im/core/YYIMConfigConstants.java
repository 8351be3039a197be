/*
 * Holds default values and setting key names for the chat client's configuration. The DEFAULT_
 * constants supply fallback servers, ports, URLs and switches, and the upper-case string constants
 * are the keys under which those settings are looked up. Many keys have a matching default, for
 * example IM_SSL_SERVER_PORT with DEFAULT_IM_SSL_SERVER_PORT, but keys such as APP_KEY, TOKEN or
 * USER_ID have none in this class. The class holds only constants and no logic.
 */
package com.galnovex.sns.im.core;

/**
 * 配置键常量
 */
public class YYIMConfigConstants {
	/**
	 * Fallback web ports for plain and SSL requests, paired with the SERVLET_PORT and
	 * SSL_SERVLET_PORT keys below.
	 */
	public static final int DEFAULT_SERVLET_SHORT_PORT = 80;// 80
	public static final int DEFAULT_SERVLET_SSL_SHORT_PORT = 443;// 443

	public static final String DEFAULT_IM_SERVER = "gateway.service.example";
	public static final String DEFAULT_IM_SERVER_NAME = "im.service.example";
	/**
	 * Unlike the SSL port on the next line, the plain port default is a String, so code that needs
	 * it as a number has to parse it, while the SSL value is already an int.
	 */
	public static final String DEFAULT_IM_SERVER_PORT = "5227";
	public static final int DEFAULT_IM_SSL_SERVER_PORT = 5223;

	public static final String DEFAULT_FILE_SERVER = "http://im.service.example/sysadmin/rest/resource";

	public static final String DEFAULT_MESSAGE_VERSION_SERVER = "http://im.service.example/sysadmin/rest/version";// /sysadmin/rest/version
	public static final String DEFAULT_GROUP_MESSAGE_VERSION_SERVER = "http://im.service.example/sysadmin/rest/user/muc/version";

	public static final String DEFAULT_IM_CONFERENCE_SERVICE = "http://im.service.example/sysadmin/rest/user/voip/make";// 音视频服务提供商
	public static final String DEFAULT_CONFERENCE_SERVICE = "http://conference.telecom.example/httpIntf/createConference.do";
	public static final String DEFAULT_MODIFY_PASSWORD_SERVLET = "http://im.service.example/sysadmin/rest/user";

	/**
	 * Default for the MESSAGE_VERSION key; being negative, it is below any non-negative version
	 * value.
	 */
	public static final long DEFAULT_MESSAGE_VERSION = -1;
	/**
	 * Notification switches default to on, while roster-invite handling, anonymous login and
	 * traffic default to off; each pairs with the key of like name below.
	 */
	public static final boolean DEFAULT_NEWMSG_RINGMODE = true;
	public static final boolean DEFAULT_NEWMSG_PREVIEW = true;
	public static final boolean DEFAULT_NEWMSG_VIBRATION = true;
	public static final boolean DEFAULT_NEWMSG_REMIND = true;
	public static final boolean DEFAULT_AUTO_ACCEPT_ROSTER_INVITE = false;
	public static final boolean DEFAULT_AUTO_REFUSE_ROSTER_INVITE = false;
	public static final boolean DEFAULT_ANONYMOUS_LOGIN = false;
	/**
	 * SSL connection defaults to on; its key IS_SLL_CONNECT keeps the same SLL spelling, so both
	 * names must be used exactly as written.
	 */
	public static final boolean DEFAULT_SLL_CONNECT = true;
	public static final boolean DEFAULT_TRAFFIC_ON = false;
	/**
	 * The five ..._LOADED_IN_CUSTOMER defaults are all false and pair with the keys of the same
	 * names further down.
	 */
	public static final boolean DEFAULT_ROSTER_LOADED_IN_CUSTOMER = false;
	public static final boolean DEFAULT_MEMBER_LOADED_IN_CUSTOMER = false;
	public static final boolean DEFAULT_CHATGROUP_LOADED_IN_CUSTOMER = false;
	public static final boolean DEFAULT_USER_LOADED_IN_CUSTOMER = false;
	public static final boolean DEFAULT_TOKEN_LOADED_IN_CUSTOMER = false;

	/**
	 * Key names start here; each string equals its constant's name except where noted, and a value
	 * stored under a key can be read back only with that exact string.
	 */
	public static final String FILE_UPLOAD_SERVLET = "FILE_UPLOAD_SERVLET";// 加载文件服务地址
	public static final String MODIFY_PASSWORD_SERVLET = "MODIFY_PASSWORD_SERVLET";// 修改密码服务地址
	public static final String IM_CONFERENCE_URL = "IM_CONFERENCE_URL";
	public static final String CONFERENCE_URL = "CONFERENCE_URL";// 音视频服务提供商
	public static final String IM_SERVER = "IM_SERVER";
	public static final String IM_SERVER_NAME = "IM_SERVER_NAME";
	public static final String IM_SERVER_PORT = "IM_SERVER_PORT";
	public static final String IM_SSL_SERVER_PORT = "IM_SSL_SERVER_PORT";
	public static final String ETP_KEY = "ETP_KEY";
	public static final String CUSTOM_ETPKEY = "CUSTOM_ETPKEY";
	public static final String APP_IDENTIFY = "APP_IDENTIFY";
	public static final String APP_VERSION = "APP_VERSION";
	public static final String APP_KEY = "APP_KEY";
	public static final String CUSTOM_APPKEY = "CUSTOM_APPKEY";
	public static final String APPKEY_TEMP = "APPKEY_TEMP";
	public static final String COMPANY_IDENTIFER = "COMPANY_IDENTIFER";
	public static final String MESSAGE_VERSION_SERVER = "MESSAGE_VERSION_SERVER";
	public static final String MESSAGE_VERSION = "MESSAGE_VERSION";
	public static final String SERVLET_PORT = "SERVLET_PORT";
	public static final String SSL_SERVLET_PORT = "SSL_SERVLET_PORT";
	public static final String ONE_WAY_RELATIONSHIP = "ONE_WAY_RELATIONSHIP";
	public static final String IS_ANONYMOUS_LOGIN = "IS_ANONYMOUS_LOGIN";
	public static final String IS_SLL_CONNECT = "IS_SLL_CONNECT";
	public static final String GROUP_MESSAGE_VERSION_SERVER = "GROUP_MESSAGE_VERSION_SERVER";
	public static final String FILE_SERVER = "FILE_SERVER";
	public static final String IS_TRAFFIC_ON = "IS_TRAFFIC_ON";
	public static final String GALNOVEX_IM_GROUP_MAX_TS = "GALNOVEX_IM_GROUP_MAX_TS";
	/**
	 * This key's string is SETTING_RINGMODE, not the constant's own name, so a search of stored
	 * settings for NEWMSG_RINGMODE finds nothing.
	 */
	public static final String NEWMSG_RINGMODE = "SETTING_RINGMODE";
	public static final String NEWMSG_RINGURI = "NEWMSG_RINGURI";
	public static final String NEWMSG_REMIND = "NEWMSG_REMIND";
	public static final String NEWMSG_PREVIEW = "NEWMSG_PREVIEW";
	public static final String NEWMSG_VIBRATION = "NEWMSG_VIBRATION";
	public static final String CHATGROUP_MSG_REMIND = "CHATGROUP_MSG_REMIND";
	public static final String CHATGROUP_SHOW_NAME = "CHATGROUP_SHOW_NAME";
	public static final String AUTO_ACCEPT_ROSTER = "AUTO_ACCEPT_ROSTER";
	public static final String AUTO_REFUSE_ROSTER = "AUTO_REFUSE_ROSTER";
	public static final String ROSTER_LOADED_IN_CUSTOMER = "ROSTER_LOADED_IN_CUSTOMER";
	public static final String MEMBER_LOADED_IN_CUSTOMER = "MEMBER_LOADED_IN_CUSTOMER";
	public static final String USER_LOADED_IN_CUSTOMER = "USER_LOADED_IN_CUSTOMER";
	public static final String TOKEN_LOADED_IN_CUSTOMER = "TOKEN_LOADED_IN_CUSTOMER";
	public static final String IS_EVER_LOGIN_SUCCESS = "IS_EVER_LOGIN_SUCCESS";
	public static final String CHATGROUP_LOADED_IN_CUSTOMER = "CHATGROUP_LOADED_IN_CUSTOMER";
	public static final String CHATGROUP_DOMAIN_PREFIX = "CHATGROUP_DOMAIN_PREFIX";
	public static final String USER_ID = "USER_ID";
	public static final String ACCOUNT = "ACCOUNT";
	public static final String FULL_ACCOUNT = "FULL_ACCOUNT";
	public static final String TOKEN = "TOKEN";
	public static final String EXPIRATION = "EXPIRATION";
	public static final String TOKEN_SERVLET = "TOKEN_SERVLET";
	public static final String CLOUD_DISK_PUBLIC_MANAGER = "CLOUD_DISK_PUBLIC_MANAGER";
	/**
	 * Default for the CLOUD_DISK_PUBLIC_MANAGER key above; it is an int, unlike the boolean
	 * switches.
	 */
	public static final int DEFAULT_CLOUD_DISK_PUBLIC_MANAGE = 0;// 默认0
}
