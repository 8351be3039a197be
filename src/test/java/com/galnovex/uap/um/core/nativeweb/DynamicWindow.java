package com.galnovex.uap.um.core.nativeweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galnovex.uap.stub.NativeWebServer;
import com.galnovex.uap.ui.SouSiSettingActivity;
import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.util.SimpleCallback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Test support: dynamic windows as a user opens them. The description server's stand-in serves
 * the project "demo" (page "main": a controller script and the description) from a temporary
 * folder, and NWWindowActivity.openPage opens its pages. A window's events and service callbacks
 * name functions of its controller script ("javascript:fn()"); the calls are read back.
 */
public class DynamicWindow extends TemporaryFolder {
	private NativeWebServer server;
	/** a name box and a greeting bound to the context's user.name */
	public static final String USER = "<input id=\"txtName\" width=\"fill\" height=\"44dp\" bindfield=\"user.name\"/>"
			+ "<textarea id=\"lblGreeting\" width=\"fill\" value=\"#{user.name}\"/>";
	/** the server's address, "http://127.0.0.1:PORT/" */
	public String base;

	@Override
	protected void before() throws Throwable {
		super.before();
		// Port 0 lets the server take a free port, read back for base and for the runtime's
		// setting.
		server = new NativeWebServer(getRoot(), 0);
		base = "http://127.0.0.1:" + server.getPort() + "/";
		// Points the runtime at this server before any window opens.
		useServer(RuntimeEnvironment.getApplication(), server.getPort());
	}

	@Override
	protected void after() {
		// MODEL and the application context are static, so resetting them keeps one test's state
		// out of the next.
		server.stop();
		UMActivity.MODEL = 0;
		ApplicationContext.reset(RuntimeEnvironment.getApplication());
		super.after();
	}

	/** Points the runtime's server setting (umservice_configure HOST/PORT) at 127.0.0.1:port. */
	public static void useServer(Context ctx, int port) {
		// commit writes synchronously, so the setting is in place before anything reads it.
		ctx.getSharedPreferences("umservice_configure", Context.MODE_PRIVATE).edit()
				.putString("HOST", "127.0.0.1").putString("PORT", String.valueOf(port)).commit();
	}

	/** Idles the main looper until done (10 s at most): work on other threads posts back to it. */
	public static void await(Callable<Boolean> done) throws Exception {
		// The deadline is 10 s; each round idles the main looper, then sleeps 5 ms so other
		// threads can post.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	public void serve(String path, String text) throws Exception {
		File f = new File(getRoot(), path);
		// Missing folders are created so nested paths such as "demo/main.js" can be written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** The project demo with its page main; a null description is not served. */
	public void serveProject(String description) throws Exception {
		// project.json holds absolute URLs under base, so it can only be written after before()
		// has set base.
		serve("nativeweb/demo/project.json", "{\"appid\":\"demo\",\"views\":{\"main\":{\"controller\":\"" + base
				+ "demo/main.js\",\"dsl\":\"" + base + "demo/main.xml\"}},\"resource\":[\"" + base + "demo/logo.png\"]}");
		// An empty controller: the windows here have no controller functions of their own.
		serve("demo/main.js", "$router.define('demo.Main', {});");
		// its image resource: the runtime's placeholder picture
		Files.copy(DynamicWindow.class.getResourceAsStream("/com/galnovex/uap/um/drawable/publicloading.png"),
				new File(getRoot(), "demo/logo.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
		if (description != null)
			serve("demo/main.xml", description);
	}

	/** Opens appid#page from an app screen and starts the window it asks for. */
	public NWWindowActivity open(String page) throws Exception {
		UMActivity from = Robolectric.buildActivity(SouSiSettingActivity.class).setup().get();
		// Stays −1 until the callback runs; 1 means the page opened.
		final int[] status = { -1 };
		NWWindowActivity.openPage(from, page, new SimpleCallback() {
			@Override
			public void callback(int s, Object result) {
				status[0] = s;
			}
		});
		await(() -> status[0] >= 0);
		assertEquals(1, status[0]);
		Intent next = shadowOf(from).getNextStartedActivity();
		// Starts the window from the intent that openPage produced.
		return Robolectric.buildActivity(NWWindowActivity.class, next).setup().get();
	}

	/** The script core loads the controller; its page-finished starts the description's load. */
	public static void finishControllerPage(NWWindowActivity nw) {
		WebView core = (WebView) nw.getContainer().getView();
		// Robolectric's WebView loads nothing, so onPageFinished is called by hand with the last
		// loaded URL.
		shadowOf(core).getWebViewClient().onPageFinished(core, shadowOf(core).getLastLoadedUrl());
	}

	/** The window once its controller is loaded and its description built. */
	public static NWWindowActivity built(NWWindowActivity nw) throws Exception {
		finishControllerPage(nw);
		// The content's first child is the window body, and built controls become its children.
		final ViewGroup body = (ViewGroup) ((ViewGroup) nw.findViewById(android.R.id.content)).getChildAt(0);
		await(() -> body.getChildCount() > 0);
		// One more idle runs the posts queued while building.
		shadowOf(Looper.getMainLooper()).idle();
		return nw;
	}

	/** Opens demo#main, a window "w" of the controller demo.Main with these controls, once they are built. */
	public NWWindowActivity show(String controls) throws Exception {
		serveProject("<window id=\"w\" controller=\"Main\" namespace=\"demo\">" + controls + "</window>");
		return built(open("demo#main"));
	}

	/**
	 * The window's last call into its controller script: controller, expression, page context,
	 * request id (the sender's id) and arguments.
	 */
	public static JSONArray scriptCall(NWWindowActivity nw) throws Exception {
		String url = shadowOf((WebView) nw.getContainer().getView()).getLastLoadedUrl();
		String head = "javascript:$router.eval(";
		assertTrue(url, url.startsWith(head));
		// Dropping the closing parenthesis and wrapping the rest in brackets turns the call's
		// arguments into a JSON array.
		return new JSONArray("[" + url.substring(head.length(), url.length() - 1) + "]");
	}

	/** Every call into a controller script so far, in order, as the runtime logs it (UM.JS), in the form of scriptCall. */
	public static List<JSONArray> scriptCalls() throws Exception {
		// The runtime logs each call at debug level as "[debug] $router.eval(...)".
		String head = "[debug] $router.eval(";
		List<JSONArray> calls = new ArrayList<JSONArray>();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("UM.JS"))
			if (l.msg.startsWith(head))
				calls.add(new JSONArray("[" + l.msg.substring(head.length(), l.msg.length() - 1) + "]"));
		return calls;
	}

	/** The sender of each call into a controller script so far: the id of the control that sent it. */
	public static List<String> senders() throws Exception {
		List<String> ids = new ArrayList<String>();
		for (JSONArray c : scriptCalls())
			ids.add(c.getString(3));
		return ids;
	}

	/** The arguments of each call of the controller's function fn ("javascript:fn()") so far. */
	public static List<JSONObject> calls(String fn) throws Exception {
		List<JSONObject> args = new ArrayList<JSONObject>();
		for (JSONArray c : scriptCalls())
			if (c.getString(1).equals("javascript:" + fn + "()"))
				args.add(c.getJSONObject(4));
		return args;
	}

	/** The arguments of the last call of fn, or null. */
	public static JSONObject last(String fn) throws Exception {
		List<JSONObject> args = calls(fn);
		// null when fn was never called.
		return args.isEmpty() ? null : args.get(args.size() - 1);
	}
}
