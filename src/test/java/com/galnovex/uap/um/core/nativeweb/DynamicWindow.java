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
import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.core.TestWindowActivity;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.util.SimpleCallback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support: dynamic windows as a user opens them. The description server's stand-in serves
 * the project "demo" (page "main": a controller script and the description) from a temporary
 * folder, and NWWindowActivity.openPage opens its pages.
 */
public class DynamicWindow extends TemporaryFolder {
	private NativeWebServer server;
	/** the server's address, "http://127.0.0.1:PORT/" */
	public String base;

	@Override
	protected void before() throws Throwable {
		super.before();
		server = new NativeWebServer(getRoot(), 0);
		base = "http://127.0.0.1:" + server.getPort() + "/";
		RuntimeEnvironment.getApplication().getSharedPreferences("umservice_configure", Context.MODE_PRIVATE).edit()
				.putString("HOST", "127.0.0.1").putString("PORT", "" + server.getPort()).commit();
	}

	@Override
	protected void after() {
		server.stop();
		UMActivity.MODEL = 0;
		ApplicationContext.reset(RuntimeEnvironment.getApplication());
		super.after();
	}

	/** Idles the main looper until done (5 s at most). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	public void serve(String path, String text) throws Exception {
		File f = new File(getRoot(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** The project demo with its page main; a null description is not served. */
	public void serveProject(String description) throws Exception {
		serve("nativeweb/demo/project.json", "{\"appid\":\"demo\",\"views\":{\"main\":{\"controller\":\"" + base
				+ "demo/main.js\",\"dsl\":\"" + base + "demo/main.xml\"}},\"resource\":[\"" + base + "demo/logo.png\"]}");
		serve("demo/logo.png", "png");
		serve("demo/main.js", "$router.define('demo.Main', {});");
		if (description != null)
			serve("demo/main.xml", description);
	}

	/** Opens appid#page from a compiled window and starts the window it asks for. */
	public NWWindowActivity open(String page) throws Exception {
		TestWindowActivity from = Robolectric.buildActivity(TestWindowActivity.class).setup().get();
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
		return Robolectric.buildActivity(NWWindowActivity.class, next).setup().get();
	}

	/** The script core loads the controller; its page-finished starts the description's load. */
	public static void finishControllerPage(NWWindowActivity nw) {
		WebView core = (WebView) nw.getContainer().getView();
		shadowOf(core).getWebViewClient().onPageFinished(core, shadowOf(core).getLastLoadedUrl());
	}

	/** Opens demo#main, a window of the controller demo.Main with these controls, once they are built. */
	public NWWindowActivity show(String controls) throws Exception {
		serveProject("<window id=\"w\" controller=\"Main\" namespace=\"demo\">" + controls + "</window>");
		NWWindowActivity nw = open("demo#main");
		finishControllerPage(nw);
		final ViewGroup body = (ViewGroup) ((ViewGroup) nw.findViewById(android.R.id.content)).getChildAt(0);
		await(() -> body.getChildCount() > 0);
		shadowOf(Looper.getMainLooper()).idle();
		return nw;
	}

	/**
	 * The window's last call into its controller script: controller, expression, page context,
	 * request id (the sender's id) and arguments.
	 */
	public static JSONArray scriptCall(NWWindowActivity nw) throws Exception {
		String url = shadowOf((WebView) nw.getContainer().getView()).getLastLoadedUrl();
		String head = "javascript:$router.eval(";
		assertTrue(url, url.startsWith(head));
		return new JSONArray("[" + url.substring(head.length(), url.length() - 1) + "]");
	}
}
