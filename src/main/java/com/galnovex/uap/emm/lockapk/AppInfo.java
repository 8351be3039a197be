package com.galnovex.uap.emm.lockapk;

/**
 * One installed application as the device report lists it (PhoneInfo.getAppName): package,
 * label, version name, size of its package file in bytes and the package that installed it.
 */
public class AppInfo {
	private String packname;
	private String appname;
	private String version;
	private long app_size;
	private String author;

	public AppInfo(String packname, String appname, String version, long app_size, String author) {
		this.packname = packname;
		this.appname = appname;
		this.version = version;
		this.app_size = app_size;
		this.author = author;
	}

	public String getPackname() {
		return packname;
	}

	public String getAppname() {
		return appname;
	}

	public String getVersion() {
		return version;
	}

	public long getApp_size() {
		return app_size;
	}

	public String getAuthor() {
		return author;
	}
}
