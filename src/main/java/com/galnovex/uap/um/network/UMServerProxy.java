/*
 * Sends one HTTP request built from shared request and header settings and returns the body of a
 * 200 response as UTF-8 bytes. It can block in start, or run on a new thread in startAsynchronous
 * and report through a callback. Both paths first shut down any existing client, then build a GET
 * or POST from requestData, then execute it on a lazily created client whose connect and read
 * timeouts come from the singleton's timout. The request data, header data and client are static,
 * so every caller shares them, and setRequestData must be called before a request is started.
 */
package com.galnovex.uap.um.network;

import com.galnovex.uap.um.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UMServerProxy {

	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static UMServerProxy http = null;
	private static UMHttpRequest requestData;
	private static UMHttpHeader headerData;
	/**
	 * Timeout in milliseconds, used for both connecting and reading, 90000 by default; it is read
	 * only when a new client is built.
	 */
	private int timout = 1000 * 90;
	private int reconnCount = 3;
	/**
	 * Built lazily by getHttpClient and dropped by cancelCurrentRequest, so each request runs on a
	 * freshly built client.
	 */
	private static HttpClient client;

	private UMServerProxy() {
		super();
	}

	/**
	 * Synchronized so that two threads calling it first at the same moment cannot each create an
	 * instance.
	 */
	public static synchronized UMServerProxy getInstance() {
		if (http == null) {
			http = new UMServerProxy();
		}
		return http;
	}

	public UMHttpRequest getRequestData() {
		return requestData;
	}

	public void setRequestData(UMHttpRequest requestData) {
		this.requestData = requestData;
	}

	public UMHttpHeader getHeaderData() {
		return headerData;
	}

	public void setHeaderData(UMHttpHeader headerData) {
		this.headerData = headerData;
	}

	/**
	 * Returns null when no request data is set, when the status is not 200, or when a protocol or
	 * I/O error occurs, which is only logged.
	 */
	public byte[] start() {

		if (requestData == null) {
			return null;
		}

		BufferedReader bufReader = null;
		byte[] responseBytes = null;

		try {
			// Closes the connections of the previous client before a new client is built for this
			// request.
			cancelCurrentRequest();
			HttpUriRequest req = getRequest();
			HttpResponse response = getHttpClient().execute(req);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				bufReader = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));

				StringBuilder resBuilder = new StringBuilder();
				// readLine strips line terminators, so a body of "a\nb" comes back as the bytes of
				// "ab".
				for (String line = bufReader.readLine(); line != null; line = bufReader
						.readLine()) {
					resBuilder.append(line);
				}
				if (headerData != null) {
					try {
						responseBytes = resBuilder.toString().getBytes("utf-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					responseBytes = resBuilder.toString().getBytes("utf-8");
				}
			}
		} catch (ClientProtocolException e) {
			Log.e("HttpConnectionUtil", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("HttpConnectionUtil", e.getMessage(), e);
		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
				}
			}
		}
		return responseBytes;
	}

	/**
	 * Runs the request on a new thread, which also calls the callback.
	 */
	public void startAsynchronous(final HttpConnectionCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BufferedReader bufReader = null;
				byte[] responseBytes = null;
				try {
					cancelCurrentRequest();
					HttpUriRequest req = getRequest();
					HttpResponse response = getHttpClient().execute(req);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						bufReader = new BufferedReader(
								new InputStreamReader(response.getEntity()
										.getContent()));

						StringBuilder resBuilder = new StringBuilder();
						for (String line = bufReader.readLine(); line != null; line = bufReader
								.readLine()) {
							resBuilder.append(line);
						}
						if (headerData != null) {
							try {
								responseBytes = resBuilder.toString().getBytes(
										"utf-8");
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							responseBytes = resBuilder.toString().getBytes(
									"utf-8");
						}
					} else {
						// A non-200 response goes to requestError; responseBytes stays null, and
						// requestOK is still called below with null.
						if (callback != null) {
							callback.requestError(response);
						}
					}
				} catch (ClientProtocolException e) {
					Log.e("HttpConnectionUtil", e.getMessage(), e);
				} catch (IOException e) {
					Log.e("HttpConnectionUtil", e.getMessage(), e);
				} finally {
					if (bufReader != null) {
						try {
							bufReader.close();
						} catch (IOException e) {
						}
					}
				}
				// Reached after every outcome, including caught exceptions, so callers must treat
				// a null argument as failure.
				if (callback != null) {
					callback.requestOK(responseBytes);
				}

			}
		}).start();
	}

	/**
	 * Does nothing when no client exists; otherwise it closes the client's connections and clears
	 * it, so the next getHttpClient builds a new one.
	 */
	public void cancelCurrentRequest() {
		if (client != null) {
			client.getConnectionManager().shutdown();
			client = null;
		}
	}

	private HttpClient getHttpClient() {
		if (client == null) {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					http.getTimout());
			HttpConnectionParams.setSoTimeout(httpParams, http.getTimout());
			client = new DefaultHttpClient(httpParams);
		}
		return client;
	}

	private HttpUriRequest getRequest() {
		if (requestData.getMethodString().equals(HttpMethod.POST)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (requestData.getPostdata() != null) {
				try {
					byte[] s = null;
					if (headerData != null) {
						s = requestData.getPostdata().getBytes("utf-8");
					} else {
						s = requestData.getPostdata().getBytes("utf-8");
					}
					// The whole post data is sent as a single form field named postdata.
					BasicNameValuePair postVar = new BasicNameValuePair(
							"postdata", new String(s));
					params.add(postVar);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				// the form is encoded as UTF-8, as the post data was read
				UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
				HttpUriRequest req = new HttpPost(requestData.getUrl());
				((HttpPost) req).setEntity(ent);
				if (headerData != null && headerData.getParams() != null) {
					req.setHeaders(addHeader(headerData.getParams()));
				}
				return req;
			} catch (UnsupportedEncodingException e) {
				// Wraps the checked exception so that getRequest needs no throws clause.
				throw new RuntimeException(e.getMessage(), e);
			}

		} else {
			String url = requestData.getUrl();
			if (url.indexOf("?") < 0) {
				url += "?";
			}
			Map<String, String> params = requestData.getParams();
			if (params != null) {
				for (String key : params.keySet()) {
					url += "&" + key + "=" + URLEncoder.encode(params.get(key));
				}
			}
			HttpUriRequest req = new HttpGet(url);
			if (headerData != null && headerData.getParams() != null) {
				req.setHeaders(addHeader(headerData.getParams()));
			}
			return req;
		}

	}

	/**
	 * Affects only clients built afterwards, because getHttpClient reads the timeout only when it
	 * creates a client.
	 */
	public void setTimout(int timout) {
		this.timout = timout;
	}

	public int getTimout() {
		return timout;
	}

	public void setReconnCount(int reconnCount) {
		this.reconnCount = reconnCount;
	}

	public int getReconnCount() {
		return reconnCount;
	}

	/**
	 * Receives results from startAsynchronous; both methods run on the worker thread, not on the
	 * caller's thread.
	 */
	public interface HttpConnectionCallback {
		public abstract void requestOK(byte[] response);

		public abstract void requestError(HttpResponse response);
	}

	public static enum HttpMethod {
		GET, POST, DOWN;
	}

	/**
	 * Builds one header per map entry, in the map's iteration order, and returns null for a null
	 * map.
	 */
	private Header[] addHeader(Map<String, String> params) {
		if (params == null) {
			return null;
		}
		BasicHeader[] bh = new BasicHeader[params.size()];
		int i = 0;
		for (String name : params.keySet()) {
			BasicHeader bhea = new BasicHeader(name, params.get(name));
			bh[i] = bhea;
			i++;
		}
		return bh;
	}

}
