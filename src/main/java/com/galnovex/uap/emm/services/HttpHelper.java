package com.galnovex.uap.emm.services;

import com.galnovex.uap.um.service.HttpCallback;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * The EMM calls' HTTP request: the params go as a UTF-8 form (POST) or a query (GET); connect
 * waits for the reply, hands its body to the callback on the calling thread and returns it. A
 * status other than 200 gives "error STATUS" as the body; a failed connection throws (for
 * example HttpHostConnectException). The system's proxy settings (http.proxyHost and
 * http.proxyPort) apply, so fixed server names can be led to another machine.
 */
public class HttpHelper extends com.galnovex.uap.um.service.HttpHelper {

	public enum HttpMethod {
		GET, POST
	}

	/** @param timeout connect and read timeout in milliseconds */
	public String connect(String url, Map<String, String> params, HttpMethod method, int timeout,
			HttpCallback callback) throws Exception {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet())
				form.add(new BasicNameValuePair(e.getKey(), e.getValue() == null ? "" : e.getValue()));
		}
		HttpUriRequest request;
		if (method == HttpMethod.GET) {
			String query = URLEncodedUtils.format(form, "UTF-8");
			request = new HttpGet(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query);
		} else {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			request = post;
		}
		AbstractHttpClient client = url.toLowerCase().startsWith("https")
				? (AbstractHttpClient) getHttpsClient(timeout) : new DefaultHttpClient();
		String body;
		try {
			HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
			HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
			client.setRoutePlanner(new ProxySelectorRoutePlanner(
					client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			if (status != 200)
				body = "error " + status;
		} finally {
			client.getConnectionManager().shutdown();
		}
		if (callback != null)
			callback.execute(body);
		return body;
	}
}
