package com.blueware.agent.android.util.performance;

import android.view.View;

/**
 * One view of the three WebView kinds (Android, X5, XWalk) the agent hooks, as the runtime sees it.
 */
public class WebViewAdapter
{
	private final View view;

	/**
	 * Package-private, so adapters come from WebViewAdapterFactory.
	 */
	WebViewAdapter(View view)
	{
		this.view = view;
	}

	public View getView()
	{
		return view;
	}
}
