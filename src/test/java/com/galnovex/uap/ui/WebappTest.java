/*
 * Opens WebappActivity under Robolectric with a page URL and a style extra, then checks that the
 * title bar is hidden for "notitle" and shown otherwise, that the page's web view loads the URL,
 * and that both the page's JavaScript bridge and the back button finish the screen.
 */
package com.galnovex.uap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.galnovex.uap.db.R;
import com.galnovex.uap.im.ui.widget.UAPWebView;
import com.galnovex.uap.invoker.UmpInvoker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A web app's screen: its page, the title bar, and the page's bridge closing it. */
@RunWith(RobolectricTestRunner.class)
public class WebappTest {

	private static WebappActivity open(String style) {
		// Robolectric's web view only records the URL it was asked to load, so the address is
		// never fetched.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebappActivity.class)
				.putExtra("url", "http://127.0.0.1:1/files/page.html").putExtra("style", style);
		WebappActivity web = Robolectric.buildActivity(WebappActivity.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return web;
	}

	@Test
	public void thePageLoadsWithOrWithoutTitleAndItsBridgeClosesTheScreen() throws Exception {
		WebappActivity web = open("notitle");
		assertEquals(View.GONE, web.findViewById(R.id.titleBar).getVisibility());
		UAPWebView page = (UAPWebView) ((FrameLayout) web.findViewById(R.id.root)).getChildAt(0);
		assertEquals("http://127.0.0.1:1/files/page.html", shadowOf(page).getLastLoadedUrl());
		// The page reaches native code through the interface registered under "umpinvoker".
		UmpInvoker bridge = (UmpInvoker) shadowOf(page).getJavascriptInterface("umpinvoker");
		// The result code arrives as the string "5" in the JSON arguments and must become the int
		// result 5.
		bridge.call("UMView.close", "{\"resultcode\":\"5\"}");
		assertTrue(web.isFinishing());
		assertEquals(5, shadowOf(web).getResultCode());

		WebappActivity titled = open(null);
		assertEquals(View.VISIBLE, titled.findViewById(R.id.titleBar).getVisibility());
		// With the title bar shown, its back button closes the screen.
		titled.findViewById(R.id.backpage).performClick();
		assertTrue(titled.isFinishing());
	}
}
