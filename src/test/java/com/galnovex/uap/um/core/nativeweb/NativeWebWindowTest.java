package com.galnovex.uap.um.core.nativeweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.galnovex.uap.stub.NativeWebServer;
import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.control.DynamicView;
import com.galnovex.uap.um.control.UMTextArea;
import com.galnovex.uap.um.control.UMTextbox;
import com.galnovex.uap.um.core.AndroidInvoker;
import com.galnovex.uap.um.core.TestWindowActivity;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.UMWindow;
import com.galnovex.uap.um.util.SimpleCallback;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A window opens from a project and a description served by the description server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NativeWebWindowTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private NativeWebServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		server = new NativeWebServer(folder.getRoot(), 0);
		base = "http://127.0.0.1:" + server.getPort() + "/";
		RuntimeEnvironment.getApplication().getSharedPreferences("umservice_configure", Context.MODE_PRIVATE).edit()
				.putString("HOST", "127.0.0.1").putString("PORT", "" + server.getPort()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
		UMActivity.MODEL = 0;
		ApplicationContext.reset(RuntimeEnvironment.getApplication());
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private void serve(String path, String text) throws Exception {
		File f = new File(folder.getRoot(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private void serveProject(String dsl) throws Exception {
		serve("nativeweb/demo/project.json", "{\"appid\":\"demo\",\"views\":{\"main\":{\"controller\":\"" + base
				+ "demo/main.js\",\"dsl\":\"" + base + "demo/main.xml\"}},\"resource\":[\"" + base + "demo/logo.png\"]}");
		serve("demo/logo.png", "png");
		serve("demo/main.js", "$router.define('demo.Main', {});");
		if (dsl != null)
			serve("demo/main.xml", dsl);
	}

	/** Opens appid#page from a compiled window and starts the window it asks for. */
	private NWWindowActivity open(String page) throws Exception {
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
	private void finishControllerPage(NWWindowActivity nw) {
		WebView core = (WebView) nw.getContainer().getView();
		shadowOf(core).getWebViewClient().onPageFinished(core, shadowOf(core).getLastLoadedUrl());
	}

	@Test
	public void windowOpensFromDescriptionAndRunsItsOnload() throws Exception {
		serveProject("<window id=\"w\" controller=\"Main\" namespace=\"demo\" onload=\"action:init\">"
				+ "<input id=\"txtApp\" width=\"fill\" value=\"@{appid}\" onclick=\"action:save\"/>"
				+ "<textarea id=\"memo\">notes</textarea>"
				+ "<action id=\"init\" method=\"UMCtx.setValue\" expr=\"loaded\" value=\"yes\"/>"
				+ "<action id=\"save\" method=\"UMCtx.setValue\" expr=\"saved\" value=\"#{loaded}\"/></window>");
		NWWindowActivity nw = open("demo#main");
		assertEquals("main", nw.getIntent().getStringExtra("page"));
		assertTrue(NativeWebHelper.getFile(nw, "logo.png").exists());

		WebView core = (WebView) nw.getContainer().getView();
		assertEquals("file:///android_asset/index.html?controller=" + URLEncoder.encode(base + "demo/main.js", "UTF-8"),
				shadowOf(core).getLastLoadedUrl());
		finishControllerPage(nw);
		await(() -> nw.getControl("memo") != null);

		UMWindow w = (UMWindow) nw.getControl("w");
		assertEquals("demo", nw.getNameSpace());
		assertEquals("Main", nw.getControllerName());
		UMTextbox txt = (UMTextbox) nw.getControl("txtApp");
		assertEquals(w, txt.getParent());
		assertEquals("demo", txt.getText().toString());
		assertEquals(-1, txt.getLayoutParams().width);
		assertEquals("notes", ((UMTextArea) nw.getControl("memo")).getText().toString());
		assertEquals("yes", nw.getUMContext().getString("loaded"));
		// a control's event runs the description's action with its parameters
		txt.performClick();
		assertEquals("yes", nw.getUMContext().getString("saved"));

		// a script opens another page of the project: a dynamic window again
		new AndroidInvoker(nw).call("UMView.open", "{\"viewid\":\"main\",\"iskeep\":\"true\"}");
		Intent again = shadowOf(nw).getNextStartedActivity();
		assertEquals(NWWindowActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("demo", again.getStringExtra("appid"));
		assertEquals("main", again.getStringExtra("page"));
	}

	@Test
	public void missingPagesAndDescriptionsAreReported() throws Exception {
		serveProject(null);
		// the description is not on the server: its window says so instead of waiting for ever
		NWWindowActivity nw = open("demo#main");
		finishControllerPage(nw);
		await(() -> ShadowToast.getLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("umstatuscode:404"));

		// a broken description is shown in place of the window
		serve("demo/main.xml", "<window><input id=\"a\"></window>");
		nw = open("demo#main");
		finishControllerPage(nw);
		DynamicView body = (DynamicView) ((android.view.ViewGroup) nw.findViewById(android.R.id.content)).getChildAt(0);
		final NWWindowActivity w2 = nw;
		await(() -> body.getChildCount() > 0 && body.getChildAt(0) instanceof TextView);
		assertEquals(null, w2.getControl("a"));

		// an unknown project
		final int[] status = { -1 };
		final Object[] result = new Object[1];
		NativeWebHelper.get("nosuch", new SimpleCallback() {
			@Override
			public void callback(int s, Object r) {
				status[0] = s;
				result[0] = r;
			}
		}, false);
		assertEquals(0, status[0]);
		assertTrue(result[0].toString().contains("umstatuscode:404"));
	}
}
