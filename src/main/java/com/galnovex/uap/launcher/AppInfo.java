package com.galnovex.uap.launcher;

/**
 * One launcher tile: an installed application (packname is its package), a web application
 * (scop_type "1", packname is its web address) or the tile named "add", which opens the app
 * list. jsonString keeps the server's description of the app; bageNum is the number shown on
 * the tile; upt marks an app whose server version is newer than the installed one.
 */
public class AppInfo {
	/**
	 * Fields start as "", so the getters return null only if a setter was given null.
	 */
	private String appname = "";
	private String packname = "";
	private String version = "";
	private String scop_type = "";
	private String jsonString = "";
	/**
	 * This is a string, not a number; the adapter shows no badge when it is empty or "0".
	 */
	private String bageNum = "";
	/**
	 * saveAppDATE does not write this flag to launcher.txt, so it does not survive a reload.
	 */
	private boolean upt;

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getPackname() {
		return packname;
	}

	public void setPackname(String packname) {
		this.packname = packname;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getScop_type() {
		return scop_type;
	}

	public void setScop_type(String scop_type) {
		this.scop_type = scop_type;
	}

	public String getJsonString() {
		return jsonString;
	}

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}

	public String getBageNum() {
		return bageNum;
	}

	public void setBageNum(String bageNum) {
		this.bageNum = bageNum;
	}

	public void setUpt(boolean upt) {
		this.upt = upt;
	}
}
