/*
 * Drives UMService.callAction and UMService.callService against a local server object. That server
 * records the last request path and form fields. The test then checks where the reply landed: the
 * page context, a bound textbox, JavaScript callbacks read through last and calls, or a
 * ServiceCallback object. setUp shows a page with one textbox bound to user.name and points the
 * page at the server's port, and tearDown stops the server. Replies arrive later than the call
 * returns, so each test waits with DynamicWindow.await before asserting. The last test checks the
 * DES codec from UMProtocolManager and UMService.unwrap directly.
 */
package com.galnovex.uap.um.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.await;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.calls;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.last;

import com.galnovex.uap.standin.UMServiceStandIn;
import com.galnovex.uap.um.control.UMTextbox;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.security.UMEncrypt;
import com.galnovex.uap.um.security.UMProtocolManager;
import com.galnovex.uap.um.service.ServiceCallback;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A window calls the UM service server (the stand-in) and the reply reaches the page. */
@RunWith(RobolectricTestRunner.class)
public class UMServiceTest {
	@Rule
	public DynamicWindow window = new DynamicWindow();
	/**
	 * Built fresh in setUp, so handlers registered by one test do not carry over to the next.
	 */
	private UMServiceStandIn server;
	private NWWindowActivity act;

	@Before
	public void setUp() throws Exception {
		server = new UMServiceStandIn();
		// The bindfield ties this textbox to user.name in the page context, which lets the first
		// test check that a reply updates bound controls.
		act = window.show("<input id=\"txtName\" bindfield=\"user.name\"/>");
		// Needs the activity returned by show, so it must follow it; the failure test later points
		// the same activity at another port.
		DynamicWindow.useServer(act, server.port());
	}

	@After
	public void tearDown() {
		// Runs after every test, passed or failed.
		server.stop();
	}

	@Test
	public void callActionPostsToTheServerAndTheReplyBecomesThePageContext() throws Exception {
		// The reply appends params.id to a fixed prefix, so the request below with id 7 yields a
		// user.name ending in 7.
		server.handle("demo.Main.load", (params, app) -> new JSONObject().put("user", new JSONObject().put("name", "Xu" + params.getInt("id"))));
		UMEventArgs e = new UMEventArgs(act);
		// viewid and action join with a dot into demo.Main.load, the key the handler above is
		// registered under.
		e.put("viewid", "demo.Main");
		e.put("action", "load");
		// params is a JSON string here and arrives at the server parsed, inside
		// servicecontext.params.
		e.put("params", "{\"id\":7}");
		// A javascript: callback names the page function that receives the reply; last("done")
		// reads its argument.
		e.put("callback", "javascript:done()");
		// The return value reports only that the call was started, which is why the reply has to
		// be awaited.
		assertEquals("success", UMService.callAction(e));
		await(() -> last("done") != null);

		// With no accessurl the request goes to /umserver/core/, and with no tp the form carries
		// none; the next test changes both.
		assertEquals("/umserver/core/", server.lastPath);
		assertEquals("none", server.lastForm.get("tp"));
		JSONObject sent = new JSONObject(server.lastForm.get("data"));
		assertEquals("umCommonService", sent.getString("serviceid"));
		assertEquals(7, sent.getJSONObject("servicecontext").getJSONObject("params").getInt("id"));
		// the result replaced the context (no contextmapping) and the bound controls follow
		assertEquals("Xu7", act.getUMContext().getString("user.name"));
		assertEquals("Xu7", ((UMTextbox) act.getControl("txtName")).getText().toString());
		// The callback function gets an object whose result key holds the reply as the server
		// built it.
		assertEquals("Xu7", last("done").getJSONObject("result").getJSONObject("user").getString("name"));
	}

	@Test
	public void desRepliesAreDecodedForTheCallbackObjectAndMappedIntoTheContext() throws Exception {
		// The reply's massotoken is t- plus the user param, so user 1 gives t-1.
		server.handle("com.galnovex.ma.controller.CustomerController.load",
				(params, app) -> new JSONObject().put("massotoken", "t-" + params.getString("user")));
		// Set before the call so the test can show that contextmapping merges into the context
		// instead of replacing it as in the first test.
		act.getUMContext().setValue("keep", "yes");
		final List<String> got = new ArrayList<String>();
		UMEventArgs e = new UMEventArgs(act);
		e.put("viewid", "com.galnovex.ma.controller.CustomerController");
		e.put("action", "load");
		e.put("params", "{\"user\":\"1\"}");
		// Replaces the default path; the server sees it with a leading slash added.
		e.put("accessurl", "umserver/SSOLogin/");
		e.put("tp", "des");
		e.put("sync", "true");
		// Maps context key token to reply key massotoken, so only that reply value is written into
		// the context.
		e.put("contextmapping", "{\"token\":\"massotoken\"}");
		// A Java ServiceCallback replaces the javascript: callback; execute receives the decoded
		// reply, and error records its code instead.
		e.put("callback_object", new ServiceCallback() {
			public void execute(JSONObject result) {
				got.add(result.optString("massotoken"));
			}

			public void error(String code, String msg) {
				got.add("error " + code);
			}
		});
		UMService.callAction(e);
		await(() -> !got.isEmpty());

		assertEquals("/umserver/SSOLogin/", server.lastPath);
		assertEquals("des", server.lastForm.get("tp"));
		// Exactly one entry: execute ran once with the decoded t-1 and error never ran.
		assertEquals("[t-1]", got.toString());
		assertEquals("t-1", act.getUMContext().getString("token"));
		assertEquals("yes", act.getUMContext().getString("keep"));
	}

	@Test
	public void callServiceSendsItsArgumentsAsServiceParams() throws Exception {
		// The handler echoes the filename param back as saved.
		server.handle("umDownloadService", (params, app) -> new JSONObject().put("saved", params.getString("filename")));
		UMEventArgs e = new UMEventArgs(act);
		e.put("dbfile", "a.db");
		// A plain key name instead of a JSON map: the whole reply is stored under upload, as the
		// last assertion reads.
		e.put("contextmapping", "upload");
		e.put("callback", "javascript:done()");
		// UMSQLite.downloadDB names the service and the file, then calls UMService.callService
		UMSQLite.downloadDB(e);
		await(() -> last("done") != null);

		// On this path the service name arrives in servicecontext.actionid, not in serviceid.
		JSONObject sc = new JSONObject(server.lastForm.get("data")).getJSONObject("servicecontext");
		assertEquals("umDownloadService", sc.getString("actionid"));
		assertEquals("a.db", sc.getJSONObject("params").getString("filename"));
		assertEquals("a.db", act.getUMContext().getJSONObject("upload").getString("saved"));
	}

	@Test
	public void failuresGoToTheErrorActionWithCodeAndMessage() throws Exception {
		// the server knows no such action: its code and message
		UMEventArgs e = new UMEventArgs(act);
		// No handler is registered for demo.Main.nothing, so the server answers with its own error
		// code and message.
		e.put("viewid", "demo.Main");
		e.put("action", "nothing");
		e.put("error", "javascript:failed()");
		UMService.callAction(e);
		await(() -> last("failed") != null);
		assertEquals("0", last("failed").getString("err_code"));
		assertEquals("no such action - demo.Main.nothing", last("failed").getString("err_msg"));

		// a server that accepts and never answers: the timeout (seconds) ends the call
		try (ServerSocket silent = new ServerSocket(0)) {
			// Repoints the page at a socket that is bound but never writes a reply.
			DynamicWindow.useServer(act, silent.getLocalPort());
			e = new UMEventArgs(act, "viewid", "demo.Main");
			e.put("action", "load");
			// The timeout is in seconds, so this call gives up after about one second.
			e.put("timeout", "1");
			e.put("error", "javascript:failed()");
			UMService.callAction(e);
			// Accepting holds the connection open, so the client waits for a reply until its
			// timeout fires.
			Socket held = silent.accept();
			// Two calls of failed: one from the unknown action above and one from this timeout.
			await(() -> calls("failed").size() == 2);
			// Closed only after the timeout has been reported, so closing cannot end the call
			// first.
			held.close();
		}
		// The timeout reports 9999, unlike the 0 the server returned for an unknown action.
		assertEquals("9999", last("failed").getString("err_code"));

		// no server set: nothing is sent, the error says so
		act.getSharedPreferences("umservice_configure", 0).edit().clear().commit();
		e = new UMEventArgs(act, "viewid", "demo.Main");
		e.put("action", "load");
		e.put("error", "javascript:failed()");
		// Here callAction returns error and calls failed before returning, which is why no await
		// is needed.
		assertEquals("error", UMService.callAction(e));
		assertEquals("请设置服务器地址", last("failed").getString("err_msg"));

		// bad arguments fail at once
		try {
			// No action key: callAction throws an Error at once instead of calling an error
			// function.
			UMService.callAction(new UMEventArgs(act, "viewid", "demo.Main"));
			fail();
		} catch (Error expected) {
			assertEquals("缺少参数 - action", expected.getMessage());
		}
	}

	@Test
	public void desEncryptionRoundTripsAndRejectsWhatItCannotRead() throws Exception {
		// Looks up the codec by protocol name; an unknown name throws IllegalArgumentException, as
		// checked below.
		UMEncrypt des = UMProtocolManager.getEncryption("des");
		String secret = des.encode("用户 user:1");
		// The encoded text must not reveal the plain text.
		assertTrue(!secret.contains("user"));
		assertEquals("用户 user:1", des.decode(secret));
		assertEquals("", des.decode(des.encode("")));
		try {
			// Input that is not this codec's output must throw rather than return text.
			des.decode("bm90IGRlcyB0ZXh0");
			fail();
		} catch (Exception expected) {
		}
		try {
			UMProtocolManager.getEncryption("rot13");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// a reply that does not unwrap is reported, not delivered
		try {
			// A reply whose data field the des codec cannot read makes unwrap throw instead of
			// returning a result.
			UMService.unwrap(new JSONObject("{\"data\":\"####\"}"), "des");
			fail();
		} catch (Exception expected) {
		}
	}
}
