package com.galnovex.uap.um.service;

/**
 * Server setting of the app: host, port and scheme of the MA server, and the stored login.
 */
public class SettingInfo {
	/**
	 * Fields start as "" and false. getSetting always sets non-null values.
	 */
	private String host = "";
	private String port = "";
	private boolean https = false;
	private String user = "";
	private String passwd = "";

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public boolean isHttps() {
		return https;
	}

	public void setIsHttps(boolean https) {
		this.https = https;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
}
