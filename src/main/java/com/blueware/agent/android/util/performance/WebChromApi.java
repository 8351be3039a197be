package com.blueware.agent.android.util.performance;

import android.util.Log;

/**
 * Called by the code the agent injects into WebChromeClient.onProgressChanged.
 */
public final class WebChromApi
{
	private WebChromApi()
	{
	}

	public static void onProgressChanged(WebViewAdapter view, int progress)
	{
		// Any value at or above 100 counts as complete; view must then be non-null.
		if (progress >= 100)
			Log.i("blueware", "page complete in " + view.getView());
		else
			Log.d("blueware", "page progress " + progress);
	}
}
