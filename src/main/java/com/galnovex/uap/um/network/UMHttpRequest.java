package com.galnovex.uap.um.network;

import java.util.Map;

/**
 * UMServerProxy要发出的一次请求：方法、地址、POST正文（作为表单字段postdata发出）和
 * GET的查询参数。
 */
public class UMHttpRequest {
	private final UMServerProxy.HttpMethod method;
	private final String url;
	private final String postdata;
	private final Map<String, String> params;

	public UMHttpRequest(UMServerProxy.HttpMethod method, String url, String postdata, Map<String, String> params) {
		this.method = method;
		this.url = url;
		this.postdata = postdata;
		this.params = params;
	}

	public UMServerProxy.HttpMethod getMethodString() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	public String getPostdata() {
		return postdata;
	}

	public Map<String, String> getParams() {
		return params;
	}
}
