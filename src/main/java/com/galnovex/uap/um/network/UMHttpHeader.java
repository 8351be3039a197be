package com.galnovex.uap.um.network;

import java.util.Map;

/**
 * UMServerProxy请求附带的HTTP头：名称到值。
 */
public class UMHttpHeader {
	private final Map<String, String> params;

	public UMHttpHeader(Map<String, String> params) {
		this.params = params;
	}

	public Map<String, String> getParams() {
		return params;
	}
}
