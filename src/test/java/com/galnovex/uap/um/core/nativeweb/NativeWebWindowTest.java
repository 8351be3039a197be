/*
 * Runs a whole dynamic window through the DynamicWindow rule: serveProject publishes a project and
 * its description, open starts an NWWindowActivity for an "appid#page" reference, and
 * finishControllerPage lets the description be built. Controls then appear later, so each check
 * first waits with await. The first test follows a description from its placeholders through its
 * onload action, a click event and a script that opens another page. The second test covers a
 * missing description, a broken one and an unknown project, each of which ends in a report instead
 * of a window.
 */
package com.galnovex.uap.um.core.nativeweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.galnovex.uap.um.control.DynamicView;
import com.galnovex.uap.um.control.UMTextArea;
import com.galnovex.uap.um.control.UMTextbox;
import com.galnovex.uap.um.core.AndroidInvoker;
import com.galnovex.uap.um.core.UMWindow;
import com.galnovex.uap.um.util.SimpleCallback;

import java.net.URLEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A window opens from a project and a description served by the description server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NativeWebWindowTest {
	/**
	 * Each test gets its own rule instance, and serveProject or serve must run before open so the
	 * window finds its description.
	 */
	@Rule
	public DynamicWindow window = new DynamicWindow();

	@Test
	public void windowOpensFromDescriptionAndRunsItsOnload() throws Exception {
		// The onload runs init, which stores loaded=yes. The click runs save, which copies
		// #{loaded} into saved. @{appid} is filled with the project id, which is why txtApp later
		// reads "demo".
		window.serveProject("<window id=\"w\" controller=\"Main\" namespace=\"demo\" onload=\"action:init\">"
				+ "<input id=\"txtApp\" width=\"fill\" value=\"@{appid}\" onclick=\"action:save\"/>"
				+ "<textarea id=\"memo\">notes</textarea>"
				+ "<action id=\"init\" method=\"UMCtx.setValue\" expr=\"loaded\" value=\"yes\"/>"
				+ "<action id=\"save\" method=\"UMCtx.setValue\" expr=\"saved\" value=\"#{loaded}\"/></window>");
		// "demo#main" is split into the application id demo and the page main, as the intent
		// extras below show.
		NWWindowActivity nw = window.open("demo#main");
		assertEquals("main", nw.getIntent().getStringExtra("page"));
		assertTrue(NativeWebHelper.getFile(nw, "logo.png").exists());

		WebView core = (WebView) nw.getContainer().getView();
		// The WebView loads the local index.html and passes the controller script's full address,
		// URL-encoded, as the controller query parameter.
		assertEquals("file:///android_asset/index.html?controller=" + URLEncoder.encode(window.base + "demo/main.js", "UTF-8"),
				shadowOf(core).getLastLoadedUrl());
		// The description is built only once the controller page has finished. memo is the last
		// control in the description, so waiting for it waits for the whole tree.
		DynamicWindow.finishControllerPage(nw);
		DynamicWindow.await(() -> nw.getControl("memo") != null);

		UMWindow w = (UMWindow) nw.getControl("w");
		assertEquals("demo", nw.getNameSpace());
		assertEquals("Main", nw.getControllerName());
		UMTextbox txt = (UMTextbox) nw.getControl("txtApp");
		assertEquals(w, txt.getParent());
		assertEquals("demo", txt.getText().toString());
		// width="fill" becomes -1, the value Android uses for MATCH_PARENT.
		assertEquals(-1, txt.getLayoutParams().width);
		assertEquals("notes", ((UMTextArea) nw.getControl("memo")).getText().toString());
		// The onload action has already run by the time the controls exist.
		assertEquals("yes", nw.getUMContext().getString("loaded"));
		// a control's event runs the description's action with its parameters
		txt.performClick();
		// save resolves #{loaded} when the click happens, so saved receives the "yes" that onload
		// stored.
		assertEquals("yes", nw.getUMContext().getString("saved"));

		// a script opens another page of the project: a dynamic window again
		new AndroidInvoker(nw).call("UMView.open", "{\"viewid\":\"main\",\"iskeep\":\"true\"}");
		// The new window keeps the current project: appid demo is carried over even though the
		// call named only the view.
		Intent again = shadowOf(nw).getNextStartedActivity();
		assertEquals(NWWindowActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("demo", again.getStringExtra("appid"));
		assertEquals("main", again.getStringExtra("page"));
	}

	@Test
	public void missingPagesAndDescriptionsAreReported() throws Exception {
		// A null description leaves the project without main.xml, so the window's request for it
		// fails.
		window.serveProject(null);
		// the description is not on the server: its window says so instead of waiting for ever
		NWWindowActivity nw = window.open("demo#main");
		DynamicWindow.finishControllerPage(nw);
		DynamicWindow.await(() -> ShadowToast.getLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("umstatuscode:404"));

		// a broken description is shown in place of the window
		window.serve("demo/main.xml", "<window><input id=\"a\"></window>");
		nw = window.open("demo#main");
		DynamicWindow.finishControllerPage(nw);
		// The window's body is the first child of the content frame.
		DynamicView body = (DynamicView) ((android.view.ViewGroup) nw.findViewById(android.R.id.content)).getChildAt(0);
		final NWWindowActivity w2 = nw;
		// The error is shown as a plain TextView in the body's first slot, and no control from the
		// broken description is registered.
		DynamicWindow.await(() -> body.getChildCount() > 0 && body.getChildAt(0) instanceof TextView);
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
		// The values are checked right after the call returns, so the callback has already run by
		// then, with status 0 and the 404 text as its result.
		assertEquals(0, status[0]);
		assertTrue(result[0].toString().contains("umstatuscode:404"));
	}
}
