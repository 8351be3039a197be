/*
 * Runs the IM HTTP clients against a JDK HttpServer on a free loopback port. Its single handler
 * records each request as one string of method, URI, Range and Content-Type, then the body, and
 * answers according to the path. Tests read those recorded strings by index, in request order, to
 * check what the client sent, and use handler callbacks to check what it made of the answer.
 * SyncHttpClient has called its handler by the time a call returns, so results are read straight
 * away. The async client is checked for delivering its answer on the handler's looper.
 */
package com.galnovex.sns.im.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galnovex.sns.im.http.handler.RangeFileHttpResponseHandler;
import com.galnovex.sns.im.http.handler.TextHttpResponseHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The IM's HTTP client against a server on 127.0.0.1: resumed downloads, uploads and the bodies
 * the IM core sends.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

	/**
	 * The whole served file, 20 bytes. /range answers with the part of it from the requested
	 * offset.
	 */
	private static final byte[] FILE = "0123456789abcdefghij".getBytes();

	private HttpServer server;
	/**
	 * Filled on the server's thread and read by the tests after each call returns.
	 */
	private final List<String> requests = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and url() reads the chosen one back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				String path = exchange.getRequestURI().getPath();
				String range = exchange.getRequestHeaders().getFirst("Range");
				byte[] body = read(exchange.getRequestBody());
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + range + " "
						+ exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + new String(body, "UTF-8"));
				int status = 200;
				byte[] answer = FILE;
				if (path.equals("/range") && range != null) {
					// Strips every non-digit from the header, so "bytes=8-" gives 8. This only
					// works for an open range with no end.
					int from = Integer.parseInt(range.replaceAll("\\D", ""));
					// Offset 8 gives 206 with bytes 8 to 19. Offset 20 or more, as for an already
					// complete file, gives 416 with an empty body.
					status = from >= FILE.length ? 416 : 206;
					answer = status == 416 ? new byte[0] : java.util.Arrays.copyOfRange(FILE, from, FILE.length);
				} else if (path.equals("/upload")) {
					answer = "{\"attachId\":\"att-1\"}".getBytes();
				} else if (path.equals("/denied")) {
					status = 401;
					answer = "token expired".getBytes();
				}
				// A length of -1 tells HttpServer that no body follows, whereas 0 would mean a
				// chunked body.
				exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** What the handler reported: "success", or "failure STATUS". */
	private String download(String path, File file) {
		final String[] outcome = new String[1];
		// The range starts at the file's current length, so an empty file asks for "bytes=0-" and
		// a complete 20-byte file asks for "bytes=20-".
		Header range = new BasicHeader("Range", "bytes=" + file.length() + "-");
		new SyncHttpClient(true, 80, 443).get(null, url(path), new Header[] { range }, null, new RangeFileHttpResponseHandler(file) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				outcome[0] = "success";
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				outcome[0] = "failure " + statusCode;
			}
		});
		// Null if neither callback ran.
		return outcome[0];
	}

	@Test
	public void aDownloadResumesFromThePartAlreadyOnDisk() throws Exception {
		File file = File.createTempFile("attachment", ".bin");
		FileOutputStream part = new FileOutputStream(file);
		// Leaves the first 8 bytes on disk, so the resumed request must ask from offset 8.
		part.write(FILE, 0, 8);
		part.close();

		assertEquals("success", download("/range", file));
		assertTrue(requests.get(0).contains(" bytes=8- "));
		assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));

		// nothing left to fetch: the file stays complete
		assertEquals("success", download("/range", file));
		assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));

		// a server that sends the whole file again replaces the part instead of appending it
		assertEquals("success", download("/whole", file));
		assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));

		// A 401 reaches onFailure with its status and leaves the complete file untouched.
		assertEquals("failure 401", download("/denied", file));
		assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void uploadsAndFormsReachTheServerAndItsAnswersReachTheHandler() throws Exception {
		File file = File.createTempFile("photo", ".jpg");
		Files.write(file.toPath(), FILE);
		RequestParams upload = new RequestParams();
		upload.put("file1", file);
		// A long value becomes an ordinary form part, written as the text "0".
		upload.put("Range", 0L);
		final List<String> answers = new ArrayList<String>();
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				answers.add(statusCode + " " + responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				answers.add(statusCode + " " + responseString);
			}
		};
		// an address without a port goes to the client's HTTP port
		SyncHttpClient client = new SyncHttpClient(true, server.getAddress().getPort(), 443);
		// The address carries no port, so it reaches this server only because the client was built
		// with the server's port as its HTTP port.
		client.post(null, "http://127.0.0.1/upload?token=t", upload, handler);
		assertEquals("200 {\"attachId\":\"att-1\"}", answers.get(0));
		String request = requests.get(0);
		// No Range header was sent, so that slot reads null. The multipart boundary is generated,
		// so only its prefix is checked.
		assertTrue(request, request.startsWith("POST /upload?token=t null multipart/form-data; boundary="));
		assertTrue(request, request.contains("name=\"Range\"\r\n\r\n0\r\n"));
		assertTrue(request, request.contains("name=\"file1\"; filename=\"" + file.getName() + "\""));
		assertTrue(request, request.contains(new String(FILE)));

		RequestParams query = new RequestParams();
		query.add("randomId", "r 1");
		query.add("token", "t&2");
		client.get(url("/denied"), query, handler);
		assertEquals("401 token expired", answers.get(1));
		// Query values are form-encoded, with the space becoming + and & becoming %26. Parameters
		// keep the order in which they were added.
		assertTrue(requests.get(1), requests.get(1).startsWith("GET /denied?randomId=r+1&token=t%262 "));

		RequestParams conference = new RequestParams();
		conference.put("phones", new String[] { "123", "456" });
		conference.put("etpId", "etp");
		// With the JSON streamer the params go out as one JSON object, the String array as a JSON
		// array, in insertion order.
		conference.setUseJsonStreamer(true);
		client.post(null, url("/voip"), new Header[] { new BasicHeader("Content-Type", "application/json") }, conference,
				"application/json", handler);
		assertTrue(requests.get(2), requests.get(2).endsWith("application/json\n{\"phones\":[\"123\",\"456\"],\"etpId\":\"etp\"}"));

		RequestParams password = new RequestParams();
		password.put("token", "t");
		password.put("password", "p w");
		// put with params sends them as a url-encoded body, not in the query.
		client.put(url("/user/password"), password, handler);
		assertTrue(requests.get(3), requests.get(3).endsWith("application/x-www-form-urlencoded\ntoken=t&password=p+w"));
	}

	@Test
	public void anAsyncRequestAnswersOnTheHandlersLooper() throws Exception {
		final Thread[] answeredOn = new Thread[1];
		// The handler is bound to the main looper, so its callback is posted there rather than run
		// on the client's worker thread.
		new AsyncHttpClient(true, 80, 443).get(url("/whole"), new RequestParams(), new TextHttpResponseHandler(Looper.getMainLooper()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				answeredOn[0] = Thread.currentThread();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
		// Polls for about 5 seconds at most, 500 rounds of 10 ms. Each round idles the main looper
		// so a posted callback can run, and the loop stops as soon as the callback has run.
		for (int i = 0; i < 500 && answeredOn[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// If the callback never ran, answeredOn[0] is still null and this assertion fails.
		assertSame(Looper.getMainLooper().getThread(), answeredOn[0]);
	}
}
