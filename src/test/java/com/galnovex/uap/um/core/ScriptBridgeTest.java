/*
 * Exercises both directions between a window and its controller script. A control's event makes
 * the window load a javascript:$router.eval(...) URL into its WebView script core. The test then
 * runs that URL in Rhino against the start page's script, whose controller calls native services
 * back through an AndroidInvoker bound as adrinvoker. Other tests call AndroidInvoker directly for
 * the context, toast, dialog, control creation, animation and window opening services. They also
 * check the error texts of bad calls and that a call from another thread completes while the main
 * looper idles. A last test connects a local socket as debug host and checks the script calls
 * UMPDebugClient records.
 */
package com.galnovex.uap.um.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galnovex.uap.um.control.UMShowMessageDialog;
import com.galnovex.uap.um.control.UMTextbox;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;

import com.galnovex.uap.um.base.UMEventArgs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Native actions reach the window's controller script, and scripts reach native services. */
@RunWith(RobolectricTestRunner.class)
public class ScriptBridgeTest {

	/**
	 * Runs the tasks pending on the main looper, where much of the window's work is posted.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Rule
	public DynamicWindow window = new DynamicWindow();

	/**
	 * Every window starts with user.name = "a", which the controller later reads from its ctx
	 * argument.
	 */
	private NWWindowActivity open(String controls) throws Exception {
		NWWindowActivity act = window.show(controls);
		act.setUMContext("{\"user\":{\"name\":\"a\"}}");
		idle();
		return act;
	}

	/** The script of the start page, run in Rhino with the window's adrinvoker bridge. */
	private static Scriptable startPage(Context cx, UMActivity act) throws Exception {
		InputStream in = act.getAssets().open(act.getWebStartPage());
		String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		// Takes the text between the first <script> and the first </script>; 8 is the length of
		// "<script>".
		String script = html.substring(html.indexOf("<script>") + 8, html.indexOf("</script>"));
		Scriptable scope = cx.initStandardObjects();
		// Rhino has no browser objects, so location is defined for the page script to read
		// location.search.
		cx.evaluateString(scope, "var location = {search: ''};", "env", 1, null);
		// The bridge is bound before the page script is evaluated.
		ScriptableObject.putProperty(scope, "adrinvoker", Context.javaToJS(new AndroidInvoker(act), scope));
		cx.evaluateString(scope, script, "index.html", 1, null);
		return scope;
	}

	@Test
	public void controlEventRunsTheControllerFunctionInTheScriptCore() throws Exception {
		NWWindowActivity act = open("<input id=\"btnSave\" onclick=\"javascript:save('now')\"/>");
		WebView core = (WebView) act.getContainer().getView();
		idle();
		// The script core first loads the start page, with the controller's address URL-encoded as
		// the controller parameter.
		assertEquals("file:///android_asset/index.html?controller=" + URLEncoder.encode(window.base + "demo/main.js", "UTF-8"),
				shadowOf(core).getLastLoadedUrl());

		act.getControl("btnSave").performClick();
		idle();

		String url = shadowOf(core).getLastLoadedUrl();
		// The call names the controller demo.Main and the expression reduced to save(), then the
		// current context JSON and the sender id, and ends with the arguments object.
		String head = "javascript:$router.eval(\"demo.Main\",\"javascript:save()\"," + act.getUMContext() + ",\"btnSave\",";
		assertTrue(url, url.startsWith(head));
		// Cutting off the head and the trailing ')' leaves the arguments object, where save('now')
		// put "now" under param.
		JSONObject args = new JSONObject(url.substring(head.length(), url.length() - 1));
		assertEquals("now", args.getString("param"));

		// the start page's $router calls the controller, which calls back through adrinvoker
		Context cx = Context.enter();
		try {
			// Level -1 makes Rhino interpret the scripts.
			cx.setOptimizationLevel(-1);
			Scriptable scope = startPage(cx, act);
			cx.evaluateString(scope, "$router.define('demo.Main', {save: function (args, ctx) {"
					+ " return $router.call('UMCtx.setValue', {expr: 'saved', value: args.param + ':' + ctx.user.name}); }});",
					"main.js", 1, null);
			// Running the eval call invokes save with args.param "now" and ctx.user.name "a". Its
			// setValue call therefore writes "now:a" under saved.
			cx.evaluateString(scope, url.substring("javascript:".length()), "call", 1, null);
		} finally {
			Context.exit();
		}
		assertEquals("now:a", act.getUMContext().getString("saved"));
	}

	@Test
	public void scriptCallsRunRuntimeServicesAndReturnTheirResult() throws Exception {
		NWWindowActivity act = open(DynamicWindow.USER);
		AndroidInvoker bridge = new AndroidInvoker(act);

		// Each bridge call takes a service name and a JSON text of parameters and returns the
		// service's result as text.
		assertEquals("a", bridge.call("UMCtx.getValue", "{\"expr\":\"#{user.name}\"}"));

		bridge.call("UMJS.toast", "{\"msg\":\"hi\"}");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());

		bridge.call("UMView.alert", "{\"message\":\"careful\"}");
		assertTrue(ShadowDialog.getLatestDialog() instanceof UMShowMessageDialog);
		assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "careful"));

		// createControl builds an input from a tag, an id and an attribute map, and adds it under
		// the window w.
		bridge.call("UMJS.createControl",
				"{\"parent\":\"w\",\"tag\":\"input\",\"id\":\"txtNew\",\"attributes\":{\"value\":\"v\"}}");
		UMTextbox created = (UMTextbox) act.getControl("txtNew");
		assertEquals("v", created.getText().toString());
		assertEquals(act.getControl("w"), created.getParent());

		bridge.call("UMJS.animation", "{\"id\":\"txtName\",\"animations\":[{\"type\":\"alpha\",\"to\":0.5,"
				+ "\"duration\":100}],\"callback\":\"javascript:save()\"}");
		// One second of looper time outlasts the 100 ms animation, so its callback save() is by
		// then the last script call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0.5f, act.getControl("txtName").getAlpha(), 0.01f);
		assertEquals("javascript:save()", DynamicWindow.scriptCall(act).getString(1));

		// The action of the started intent is the viewid, and who becomes a string extra. With
		// iskeep "true" the current window is not finishing.
		bridge.call("UMView.open", "{\"viewid\":\"com.demo.Next\",\"iskeep\":\"true\",\"who\":\"x\"}");
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals("com.demo.Next", next.getAction());
		assertEquals("x", next.getStringExtra("who"));
		assertTrue(!act.isFinishing());
	}

	@Test
	public void badBridgeCallsComeBackAsErrorTextOnTheCallersThread() throws Exception {
		NWWindowActivity act = open("");
		AndroidInvoker bridge = new AndroidInvoker(act);
		// An empty name yields the fixed text "error - no method", and the bare name toast gets a
		// format error text.
		assertEquals("error - no method", bridge.call("", "{}"));
		assertTrue(bridge.call("toast", "{}").startsWith("error - toast\n服务名称格式异常"));
		assertTrue(bridge.call("UMCtx.noSuch", "{}").startsWith("没有找到方法 - UMCtx.noSuch"));
		// unreadable parameters become none, and a service missing a required one fails
		assertEquals("UMCtx.setValue 执行异常!\n缺少参数 - expr", bridge.call("UMCtx.setValue", "not json"));

		// the script core calls from its own thread: the service runs on the UI thread
		final String[] result = new String[1];
		// The call runs on a thread of its own. The loop idles the main looper and joins for 5 ms
		// per round, up to 1000 rounds, so a service posted to the UI thread can run while that
		// thread waits.
		Thread js = new Thread(() -> result[0] = bridge.call("UMCtx.setValue", "{\"expr\":\"t\",\"value\":\"1\"}"));
		js.start();
		for (int i = 0; i < 1000 && js.isAlive(); i++) {
			idle();
			js.join(5);
		}
		assertEquals("", result[0]);
		assertEquals("1", act.getUMContext().getString("t"));
	}

	@Test
	public void debugHostSeesEachScriptCall() throws Exception {
		NWWindowActivity act = open("");
		WebView core = (WebView) act.getContainer().getView();
		idle();
		// Port 0 picks a free port, with a backlog of 1, on the loopback address. The property
		// tells the debug client where to connect.
		try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			System.setProperty("um.debug.host", "127.0.0.1:" + host.getLocalPort());
			// The client connects from its own thread. The loop below waits up to 1000 rounds of 5
			// ms for debug mode to switch on.
			Thread client = new Thread(UMPDebugClient::startServer);
			client.start();
			try (Socket debugger = host.accept()) {
				for (int i = 0; i < 1000 && !UMPDebugClient.isDebug(); i++)
					Thread.sleep(5);
				// In debug mode the window loads $router.debug rather than $router.eval, with
				// load() as the expression and a call id at the end.
				act.run("load('x')", new UMEventArgs(act), null);
				idle();
				String url = shadowOf(core).getLastLoadedUrl();
				assertTrue(url, url.startsWith("javascript:$router.debug(\"demo.Main\",\"load()\","));

				Writer out = new OutputStreamWriter(debugger.getOutputStream(), StandardCharsets.UTF_8);
				// The command "all" is answered with one JSON line keyed by call id, whose js
				// field holds the eval call.
				out.write("all\n");
				out.flush();
				BufferedReader in = new BufferedReader(new InputStreamReader(debugger.getInputStream(), StandardCharsets.UTF_8));
				JSONObject all = new JSONObject(in.readLine());
				// The id is the text between the last "id":" and the URL's final quote.
				String id = url.substring(url.lastIndexOf("\"id\":\"") + 6, url.lastIndexOf("\""));
				assertTrue(all.getJSONObject(id).getString("js").startsWith("$router.eval(\"demo.Main\",\"load()\","));
			}
			// Closing the debugger socket lets the client thread end, after which debug mode is
			// off.
			client.join(5000);
			assertTrue(!UMPDebugClient.isDebug());
		} finally {
			// The property is cleared even on failure, so later tests get no debug host.
			System.clearProperty("um.debug.host");
		}
	}

	/**
	 * Searches depth-first for a TextView whose whole text equals the given text, anywhere under
	 * v.
	 */
	private static boolean hasText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (hasText(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}
