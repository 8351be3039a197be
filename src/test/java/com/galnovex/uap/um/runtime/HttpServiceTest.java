/*
 * Robolectric tests that drive plain HTTP and HTTPS calls two ways: through the script bridge
 * service named by HTTP, and directly through the UMServerProxy singleton, both against local
 * servers. Each test gets a window from the DynamicWindow rule and a fresh local server, which
 * tearDown stops. Bridge calls go through call(), which waits for the script callback and returns
 * its JSON argument. The HTTPS test changes the process-wide default SSLContext and restores it in
 * its finally block.
 */
package com.galnovex.uap.um.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.await;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.last;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.scriptCalls;

import android.os.Looper;

import com.galnovex.uap.standin.UMServiceStandIn;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;
import com.galnovex.uap.um.core.ServiceInvoker;
import com.galnovex.uap.um.network.UMHttpHeader;
import com.galnovex.uap.um.network.UMHttpRequest;
import com.galnovex.uap.um.network.UMServerProxy;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpResponse;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scripts make plain HTTP calls: UMHttpService through the script bridge, and UMServerProxy. */
@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {
	/**
	 * Service name handed to ServiceInvoker.run for every bridge call in these tests.
	 */
	private static final String HTTP = "com.galnovex.uap.um.service.UMHttpService.start";
	@Rule
	public DynamicWindow window = new DynamicWindow();
	private UMServiceStandIn server;
	/**
	 * Window shown with an empty argument in setUp; every bridge call runs against it.
	 */
	private NWWindowActivity act;

	@Before
	public void setUp() throws Exception {
		server = new UMServiceStandIn();
		act = window.show("");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Counts script calls before the run, so the wait ends only when this call adds a new one
	 * rather than on an earlier record. run itself must return an empty string, and the result
	 * arrives later as the last call to done.
	 */
	private JSONObject call(String params) throws Exception {
		final int before = scriptCalls().size();
		assertEquals("", ServiceInvoker.run(act, HTTP, params));
		await(() -> scriptCalls().size() > before);
		return last("done");
	}

	@Test
	public void scriptGetsAndPostsWithHeadersAndSeesResultAndStatus() throws Exception {
		JSONObject get = new JSONObject().put("url", server.url("/echo?q=1"))
				.put("header", new JSONObject().put("X-Token", "abc")).put("callback", "javascript:done()");
		// The echo reports header names lowercased, so X-Token is read back as x-token.
		JSONObject r = call(get.toString());
		assertEquals("200", r.getString("statuscode"));
		assertEquals("success", r.getString("status"));
		JSONObject echo = new JSONObject(r.getString("result"));
		assertEquals("GET", echo.getString("method"));
		assertEquals("abc", echo.getJSONObject("headers").getString("x-token"));
		assertEquals("1", echo.getJSONObject("query").getString("q"));

		// The method is given in lowercase and still goes out as POST; the data object arrives as
		// form fields with its non-ASCII value intact.
		JSONObject post = new JSONObject().put("url", server.url("/echo")).put("method", "post")
				.put("data", new JSONObject().put("name", "张三")).put("callback", "javascript:done()");
		echo = new JSONObject(call(post.toString()).getString("result"));
		assertEquals("POST", echo.getString("method"));
		assertEquals("张三", echo.getJSONObject("form").getString("name"));

		// a 404 comes back as its status, with no result
		r = call(new JSONObject().put("url", server.url("/missing")).put("callback", "javascript:done()").toString());
		// A 404 is reported by its code in statuscode, with status error and an empty result.
		assertEquals("404", r.getString("statuscode"));
		assertEquals("error", r.getString("status"));
		assertEquals("", r.getString("result"));
	}

	@Test
	public void serverProxyGetsAndPostsAndGivesNullForOtherStatuses() throws Exception {
		// The proxy is a shared singleton whose header and request data persist between start
		// calls: the POST below reuses the X-App header, and the async call reuses the POST
		// request.
		UMServerProxy proxy = UMServerProxy.getInstance();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("city", "上海");
		proxy.setHeaderData(new UMHttpHeader(Collections.singletonMap("X-App", "um")));
		proxy.setRequestData(new UMHttpRequest(UMServerProxy.HttpMethod.GET, server.url("/echo"), null, params));
		// start returns the raw body bytes, decoded here as UTF-8.
		JSONObject echo = new JSONObject(new String(proxy.start(), "UTF-8"));
		assertEquals("GET", echo.getString("method"));
		assertEquals("上海", echo.getJSONObject("query").getString("city"));
		assertEquals("um", echo.getJSONObject("headers").getString("x-app"));

		// A string body is echoed back under form.postdata.
		proxy.setRequestData(new UMHttpRequest(UMServerProxy.HttpMethod.POST, server.url("/echo"), "{\"a\":\"北京\"}", null));
		echo = new JSONObject(new String(proxy.start(), "UTF-8"));
		assertEquals("{\"a\":\"北京\"}", echo.getJSONObject("form").getString("postdata"));

		// startAsynchronous returns at once: the request and its callback run on another thread
		final ArrayBlockingQueue<String> got = new ArrayBlockingQueue<String>(1);
		// Records main if the callback runs on the main looper, which makes the assertion below
		// fail.
		proxy.startAsynchronous(new UMServerProxy.HttpConnectionCallback() {
			public void requestOK(byte[] response) {
				got.add(Looper.myLooper() == Looper.getMainLooper() ? "main" : new String(response));
			}

			public void requestError(HttpResponse response) {
			}
		});
		// poll waits up to ten seconds; on timeout it yields null and the JSONObject constructor
		// throws.
		assertEquals("{\"a\":\"北京\"}", new JSONObject(got.poll(10, TimeUnit.SECONDS)).getJSONObject("form").getString("postdata"));

		proxy.setRequestData(new UMHttpRequest(UMServerProxy.HttpMethod.GET, server.url("/missing"), null, null));
		// Any non-200 status makes start return null, as does a cleared header and request.
		assertNull(proxy.start());
		proxy.setHeaderData(null);
		proxy.setRequestData(null);
		assertNull(proxy.start());
	}

	@Test
	public void httpsPostsThroughTheHelperTrustingOnlyKnownCertificates() throws Exception {
		// keytool creates the keystore itself, so only the unique temporary path is kept and the
		// empty file is removed.
		File store = File.createTempFile("tls", ".p12");
		store.delete();
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
				"-alias", "s", "-keyalg", "RSA", "-dname", "CN=test", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret").inheritIO().start();
		assertEquals(0, p.waitFor());
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(store), "secret".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "secret".toCharArray());
		SSLContext serverTls = SSLContext.getInstance("TLS");
		serverTls.init(kmf.getKeyManagers(), null, null);
		// Port 0 lets the system pick a free port, read back when the URL is built.
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(serverTls));
		https.createContext("/", ex -> {
			byte[] body = "secure".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		https.start();
		// setDefault is process-wide, so the current default is kept and restored even when an
		// assertion fails.
		SSLContext before = SSLContext.getDefault();
		try {
			String url = "https://127.0.0.1:" + https.getAddress().getPort() + "/";
			String call = new JSONObject().put("url", url).put("method", "post").put("callback", "javascript:done()").toString();
			// the system does not trust the certificate: refused, and the failure text still reads as an error
			JSONObject refused = call(call);
			assertEquals("error", refused.getString("status"));
			// On refusal, statuscode carries the failure text rather than a number, and it
			// mentions the certificate.
			assertTrue(refused.getString("statuscode").toLowerCase().contains("cert"));

			// A trust manager from the same keystore trusts the self-signed certificate; once it
			// is the default, the same call must succeed.
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			SSLContext trusting = SSLContext.getInstance("TLS");
			trusting.init(null, tmf.getTrustManagers(), null);
			SSLContext.setDefault(trusting);
			JSONObject r = call(call);
			assertEquals("success", r.getString("status"));
			assertEquals("secure", r.getString("result"));
		} finally {
			SSLContext.setDefault(before);
			https.stop(0);
			store.delete();
		}
	}
}
