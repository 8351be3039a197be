/*
 * Runs HTTP requests on HttpURLConnection: each get, post or put goes through submit to execute,
 * which by default queues request on a shared daemon pool. request builds the address, sets
 * timeouts and headers, writes a body for non-GET calls with parameters, then hands status,
 * headers and body stream to the handler's sendResponse, or an IOException to sendFailure with
 * status 0. A subclass can override execute to pick the thread, as SyncHttpClient does.
 */
package com.galnovex.sns.im.http;

import android.content.Context;

import com.galnovex.sns.im.http.handler.AsyncHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * HTTP客户端: makes each request on a pool thread and hands the answer to the response handler
 * (see AsyncHttpResponseHandler for the thread of the callbacks). An address without a port
 * uses the client's HTTP or HTTPS port. HTTPS uses the platform's certificate checks.
 */
public class AsyncHttpClient {

	/**
	 * Applied separately as the connect and the read timeout, in milliseconds: ten seconds each.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * Shared by every client; a cached pool starts a thread per concurrent request and reuses idle
	 * ones, and daemon threads do not keep the process alive on their own.
	 */
	private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "AsyncHttpClient");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final int httpPort;
	private final int httpsPort;
	/**
	 * Kept in insertion order and applied before per-request headers, so a request header with the
	 * same name replaces the client's value; adding an existing name replaces its value in place.
	 */
	private final Map<String, String> clientHeaders = new LinkedHashMap<String, String>();

	/**
	 * @param fixNoHttpResponseException has no effect: each request has its own connection, and
	 *        HTTPS keeps the platform's certificate checks
	 */
	public AsyncHttpClient(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
		this.httpPort = httpPort;
		this.httpsPort = httpsPort;
	}

	/** A header sent with every request of this client. */
	public void addHeader(String name, String value) {
		clientHeaders.put(name, value);
	}

	public void get(String url, AsyncHttpResponseHandler handler) {
		get(null, url, null, null, handler);
	}

	public void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		get(null, url, null, params, handler);
	}

	public void get(Context context, String url, Header[] headers, RequestParams params, AsyncHttpResponseHandler handler) {
		submit("GET", url, headers, params, null, handler);
	}

	public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		post(context, url, null, params, null, handler);
	}

	public void post(Context context, String url, Header[] headers, RequestParams params, String contentType,
			AsyncHttpResponseHandler handler) {
		submit("POST", url, headers, params, contentType, handler);
	}

	public void put(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		submit("PUT", url, null, params, null, handler);
	}

	private void submit(final String method, final String url, final Header[] headers, final RequestParams params,
			final String contentType, final AsyncHttpResponseHandler handler) {
		execute(handler, new Runnable() {
			@Override
			public void run() {
				request(method, url, headers, params, contentType, handler);
			}
		});
	}

	/** Runs the request; on a pool thread here. */
	protected void execute(AsyncHttpResponseHandler handler, Runnable request) {
		// The handler is passed so an override can adjust it; SyncHttpClient sets synchronous mode
		// and then runs the request inline.
		POOL.execute(request);
	}

	private URL address(String url, String query) throws IOException {
		URL u = new URL((query == null || query.isEmpty() ? url : url + (url.indexOf('?') < 0 ? '?' : '&') + query).replace(" ", "%20"));
		// getPort is -1 when the address names no port; the address is then rebuilt with httpsPort
		// for https and httpPort for any other protocol, getFile keeping the path and query.
		if (u.getPort() == -1) {
			u = new URL(u.getProtocol(), u.getHost(), "https".equals(u.getProtocol()) ? httpsPort : httpPort, u.getFile());
		}
		return u;
	}

	private void request(String method, String url, Header[] headers, RequestParams params, String contentType,
			AsyncHttpResponseHandler handler) {
		HttpURLConnection connection = null;
		try {
			// A GET never has a body, so its parameters go into the query; other methods send
			// parameters as the body and add no query, and with null parameters neither is sent.
			boolean hasBody = params != null && !"GET".equals(method);
			connection = (HttpURLConnection) address(url, hasBody || params == null ? null : params.toQuery()).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			for (Map.Entry<String, String> header : clientHeaders.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (headers != null) {
				for (Header header : headers) {
					connection.setRequestProperty(header.getName(), header.getValue());
				}
			}
			// The body must be written before getResponseCode, which completes the request.
			if (hasBody) {
				writeBody(connection, params, contentType, handler);
			}
			int status = connection.getResponseCode();
			// For 400 and above the body comes from the error stream, which may be null; this
			// method closes it once sendResponse returns, so the handler must read it before
			// returning.
			InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			try {
				handler.sendResponse(status, headers(connection), body, connection.getContentLengthLong());
			} finally {
				if (body != null) {
					body.close();
				}
			}
		} catch (IOException e) {
			// Any IOException, including one thrown by sendResponse while reading the body, is
			// reported with status 0 and no headers.
			handler.sendFailure(0, null, e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static Header[] headers(HttpURLConnection connection) {
		List<Header> headers = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
			// getHeaderFields lists the status line under a null key, which is skipped; a header
			// with several values yields one Header per value.
			if (field.getKey() != null) {
				for (String value : field.getValue()) {
					headers.add(new BasicHeader(field.getKey(), value));
				}
			}
		}
		return headers.toArray(new Header[headers.size()]);
	}

	/** Sends the parameters as multipart (with files), JSON or a form; reports upload progress. */
	private static void writeBody(HttpURLConnection connection, RequestParams params, String contentType,
			AsyncHttpResponseHandler handler) throws IOException {
		String boundary = null;
		byte[] head;
		// Any file forces multipart with a random UUID boundary, overriding the contentType
		// argument; the plain pairs become text parts ahead of the files.
		if (!params.getFiles().isEmpty()) {
			boundary = UUID.randomUUID().toString();
			contentType = "multipart/form-data; boundary=" + boundary;
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			for (String[] pair : params.getPairs()) {
				text.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair[0] + "\"\r\n\r\n" + pair[1]
						+ "\r\n").getBytes("UTF-8"));
			}
			head = text.toByteArray();
		} else if (params.isJson()) {
			head = params.toJson().getBytes("UTF-8");
			contentType = contentType == null ? "application/json" : contentType;
		} else {
			head = params.toQuery().getBytes("UTF-8");
			contentType = contentType == null ? "application/x-www-form-urlencoded" : contentType;
		}
		// total must equal the bytes written exactly because of fixed-length streaming: head, then
		// per file its part header, its length and a CRLF, then the tail. With a 100-byte head,
		// one 1000-byte file with a 120-byte part header and a 42-byte tail (a 36-character UUID
		// plus six bytes), total is 100+120+1000+2+42 = 1264.
		long total = head.length;
		List<byte[]> fileHeads = new ArrayList<byte[]>();
		for (Map.Entry<String, File> file : params.getFiles().entrySet()) {
			byte[] fileHead = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
					+ file.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
			fileHeads.add(fileHead);
			total += fileHead.length + file.getValue().length() + 2;
		}
		// Only multipart has a closing boundary; for JSON or a form there are no files, so total
		// stays the head's length.
		byte[] tail = boundary == null ? new byte[0] : ("--" + boundary + "--\r\n").getBytes("UTF-8");
		total += tail.length;

		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", contentType);
		// Sends Content-Length as total and streams the body instead of buffering it all in
		// memory.
		connection.setFixedLengthStreamingMode(total);
		OutputStream out = connection.getOutputStream();
		try {
			out.write(head);
			long written = head.length;
			int i = 0;
			// Walks the files in the same LinkedHashMap order as the loop that built fileHeads, so
			// index i matches each file.
			for (File file : params.getFiles().values()) {
				out.write(fileHeads.get(i++));
				written += fileHeads.get(i - 1).length;
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						written += n;
						// Progress is reported only while file bytes go out, counted from the
						// head, so the last report falls short of total by the CRLF and the tail.
						handler.sendProgress(written, total);
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
				written += 2;
			}
			out.write(tail);
		} finally {
			out.close();
		}
	}
}
