package com.galnovex.uap.um.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnovex.uap.standin.UMServiceStandIn;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.ServiceInvoker;
import com.galnovex.uap.um.network.UMHttpHeader;
import com.galnovex.uap.um.network.UMHttpRequest;
import com.galnovex.uap.um.network.UMServerProxy;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Scripts make plain HTTP calls: UMHttpService through the script bridge, and UMServerProxy. */
@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {
	private static final String HTTP = "com.galnovex.uap.um.service.UMHttpService.start";
	private UMServiceStandIn server;
	private ServiceWindow act;

	@Before
	public void setUp() throws Exception {
		server = new UMServiceStandIn();
		act = Robolectric.buildActivity(ServiceWindow.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private UMEventArgs call(String params) throws Exception {
		final int before = act.calls.size();
		assertEquals("", ServiceInvoker.run(act, HTTP, params));
		ServiceWindow.await(() -> act.calls.size() > before);
		return act.callArgs.get(act.callArgs.size() - 1);
	}

	@Test
	public void scriptGetsAndPostsWithHeadersAndSeesResultAndStatus() throws Exception {
		JSONObject get = new JSONObject().put("url", server.url("/echo?q=1"))
				.put("header", new JSONObject().put("X-Token", "abc")).put("callback", "action:done");
		UMEventArgs r = call(get.toString());
		assertEquals("200", r.getString("statuscode"));
		assertEquals("success", r.getString("status"));
		JSONObject echo = new JSONObject(r.getString("result"));
		assertEquals("GET", echo.getString("method"));
		assertEquals("abc", echo.getJSONObject("headers").getString("x-token"));
		assertEquals("1", echo.getJSONObject("query").getString("q"));

		JSONObject post = new JSONObject().put("url", server.url("/echo")).put("method", "post")
				.put("data", new JSONObject().put("name", "张三")).put("callback", "action:done");
		echo = new JSONObject(call(post.toString()).getString("result"));
		assertEquals("POST", echo.getString("method"));
		assertEquals("张三", echo.getJSONObject("form").getString("name"));

		// a 404 comes back as its status, with no result
		r = call(new JSONObject().put("url", server.url("/missing")).put("callback", "action:done").toString());
		assertEquals("404", r.getString("statuscode"));
		assertEquals("error", r.getString("status"));
		assertEquals("", r.getString("result"));
	}

	@Test
	public void serverProxyGetsAndPostsAndGivesNullForOtherStatuses() throws Exception {
		UMServerProxy proxy = UMServerProxy.getInstance();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("city", "上海");
		proxy.setHeaderData(new UMHttpHeader(Collections.singletonMap("X-App", "um")));
		proxy.setRequestData(new UMHttpRequest(UMServerProxy.HttpMethod.GET, server.url("/echo"), null, params));
		JSONObject echo = new JSONObject(new String(proxy.start(), "UTF-8"));
		assertEquals("GET", echo.getString("method"));
		assertEquals("上海", echo.getJSONObject("query").getString("city"));
		assertEquals("um", echo.getJSONObject("headers").getString("x-app"));

		proxy.setRequestData(new UMHttpRequest(UMServerProxy.HttpMethod.POST, server.url("/echo"), "{\"a\":1}", null));
		echo = new JSONObject(new String(proxy.start(), "UTF-8"));
		assertEquals("{\"a\":1}", echo.getJSONObject("form").getString("postdata"));

		proxy.setRequestData(new UMHttpRequest(UMServerProxy.HttpMethod.GET, server.url("/missing"), null, null));
		assertNull(proxy.start());
		proxy.setHeaderData(null);
		proxy.setRequestData(null);
		assertNull(proxy.start());
	}

	@Test
	public void transportFailuresComeBackAsErrorStatus() throws Exception {
		// an https address served by a plain HTTP host: the TLS handshake fails, reported not thrown
		String https = server.url("/echo").replace("http:", "https:");
		UMEventArgs r = call(new JSONObject().put("url", https).put("method", "post").put("timeout", 2)
				.put("callback", "action:done").toString());
		assertEquals("error", r.getString("status"));
		assertTrue(r.getString("statuscode").length() > 0);
	}
}
