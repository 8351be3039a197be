package com.galnovex.uap.setting;

import com.galnovex.uap.um.service.SettingInfo;

/**
 * The settings screen's account: the MA login and server (the server setting it extends), the
 * EMM login and server, the enterprise and the device's id.
 */
public class User extends SettingInfo {
	/**
	 * os, the EMM fields, enterpriseID and uuid start null; the MA login and server fields come
	 * from SettingInfo.
	 */
	private String os, emmhost, emmport, emmuser, emmpwd, enterpriseID, uuid;

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	/**
	 * getPass and setPass reach the same value as SettingInfo's getPasswd and setPasswd, so either
	 * name reads or writes it.
	 */
	public String getPass() {
		return getPasswd();
	}

	public void setPass(String pass) {
		setPasswd(pass);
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
