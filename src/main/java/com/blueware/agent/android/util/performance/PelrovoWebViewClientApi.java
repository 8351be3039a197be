package com.blueware.agent.android.util.performance;

/**
 * What a rewritten WebViewClient calls (kept in its _api$_ field).
 */
public interface PelrovoWebViewClientApi
{
	/** True when the agent handled the URL itself. */
	boolean shouldOverrideUrlLoading(WebViewAdapter view, String url);

	/**
	 * Called for every finished page, including ones whose start was never seen.
	 */
	void onPageFinished(WebViewAdapter view, String url);
}
