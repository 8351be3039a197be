package com.blueware.agent.android.util.performance;

import android.os.SystemClock;
import android.util.Log;

/**
 * Times page loads of one WebView client: from the navigation the client is asked about to the
 * page's finish. It never takes over a URL.
 */
public class PelrovoWebViewClientApiImpl implements PelrovoWebViewClientApi
{
	/**
	 * Only one navigation is pending at a time; a newer one overwrites it.
	 */
	private String loadingUrl;
	private long loadStart;

	public static PelrovoWebViewClientApi newApi(WebViewAdapter view)
	{
		return new PelrovoWebViewClientApiImpl();
	}

	public boolean shouldOverrideUrlLoading(WebViewAdapter view, String url)
	{
		loadingUrl = url;
		loadStart = SystemClock.elapsedRealtime();
		// False leaves the load to the WebView.
		return false;
	}

	public void onPageFinished(WebViewAdapter view, String url)
	{
		// Timed only when the URL matches the pending one: started at 1000 and finished at 1450
		// logs 450ms.
		if (url != null && url.equals(loadingUrl))
			Log.i("blueware", "page " + url + " loaded in " + (SystemClock.elapsedRealtime() - loadStart) + "ms");
		else
			Log.i("blueware", "page " + url + " finished");
		// Cleared on every finish, so each navigation is timed at most once.
		loadingUrl = null;
	}
}
