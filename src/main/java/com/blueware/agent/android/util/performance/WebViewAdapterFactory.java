package com.blueware.agent.android.util.performance;

import android.view.View;

/**
 * Called by the code the agent injects into WebView clients: wraps the client's view.
 */
public final class WebViewAdapterFactory
{
	private WebViewAdapterFactory()
	{
	}

	/**
	 * A new adapter on every call; nothing is cached or shared.
	 */
	public static WebViewAdapter newWebViewAdapter(View view)
	{
		return new WebViewAdapter(view);
	}
}
