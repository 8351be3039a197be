package com.galnovex.sns.im.util;

/**
 * Actions of the broadcasts the IM SDK sends about its connection and the network.
 */
public class CommonConstants {

	/**
	 * Sent as the connection moves on: about to connect, connected, authenticated, and when it
	 * ends.
	 */
	public static final String JUMP_WILL_CONNECT = "com.galnovex.sns.im.JUMP_WILL_CONNECT";
	public static final String JUMP_CONNECTED = "com.galnovex.sns.im.JUMP_CONNECTED";
	public static final String JUMP_AUTHED = "com.galnovex.sns.im.JUMP_AUTHED";
	public static final String JUMP_DISCONNECT = "com.galnovex.sns.im.JUMP_DISCONNECT";
	/** The same account logged in elsewhere and this session was ended. */
	public static final String CONNECTION_CONFLICT = "com.galnovex.sns.im.CONNECTION_CONFLICT";
	/**
	 * Sent when the network becomes reachable or unreachable.
	 */
	public static final String NET_WORK_AVAILABLE = "com.galnovex.sns.im.NET_WORK_AVAILABLE";
	public static final String NET_WORK_UNAVAILABLE = "com.galnovex.sns.im.NET_WORK_UNAVAILABLE";
}
