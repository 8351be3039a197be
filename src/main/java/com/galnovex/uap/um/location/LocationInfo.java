package com.galnovex.uap.um.location;

/**
 * 一次定位请求：结果写入上下文的字段（bindfield）、定位方式（network 或 gps）、是否只定位一次、是否取地址。
 */
public class LocationInfo {
	private String bindfield;
	private String provider;
	private boolean single;
	private boolean getAddress;

	public String getBindfield() {
		return bindfield;
	}

	public void setBindfield(String bindfield) {
		this.bindfield = bindfield;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public boolean isSingle() {
		return single;
	}

	public void setSingle(boolean single) {
		this.single = single;
	}

	public boolean isGetAddress() {
		return getAddress;
	}

	public void setGetAddress(boolean getAddress) {
		this.getAddress = getAddress;
	}
}
