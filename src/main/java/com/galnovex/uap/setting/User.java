package com.galnovex.uap.setting;

/**
 * The settings screen's account: the MA login and server, the EMM login and server, the
 * enterprise and the device's id.
 */
public class User {
	private String os, user, pass, host, port, emmhost, emmport, emmuser, emmpwd, enterpriseID, uuid;

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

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

	public String getEmmhost() {
		return emmhost;
	}

	public void setEmmhost(String emmhost) {
		this.emmhost = emmhost;
	}

	public String getEmmport() {
		return emmport;
	}

	public void setEmmport(String emmport) {
		this.emmport = emmport;
	}

	public String getEmmuser() {
		return emmuser;
	}

	public void setEmmuser(String emmuser) {
		this.emmuser = emmuser;
	}

	public String getEmmpwd() {
		return emmpwd;
	}

	public void setEmmpwd(String emmpwd) {
		this.emmpwd = emmpwd;
	}

	public String getEnterpriseID() {
		return enterpriseID;
	}

	public void setEnterpriseID(String enterpriseID) {
		this.enterpriseID = enterpriseID;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
