package com.galnovex.uap.invoker;

import com.galnovex.uap.im.ui.widget.UAPWebView;
import com.galnovex.uap.um.core.AndroidInvoker;
import com.galnovex.uap.um.core.UMActivity;

/**
 * The web apps' script bridge ("umpinvoker" in WebappActivity's page): like the runtime's
 * adrinvoker, umpinvoker.call("UMView.close", "{}") runs a native service for the page's
 * screen (here, closing it).
 */
public class UmpInvoker extends AndroidInvoker {

	public UmpInvoker(UMActivity activity, UAPWebView webView) {
		// Services the page calls through this bridge run against this activity's screen.
		super(activity);
	}
}
