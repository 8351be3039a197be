/*
 * Keeps the URL the web view was asked to load and reports the result to the IPageFinish callback:
 * onAfterInit when a page finishes, onError when loading fails or ends on a blank page.
 */
package com.galnovex.uap.um.core;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.SoftReference;

public class JSClient2 extends WebViewClient {
	private SoftReference<UMActivity> ref = null;
	private String mCurrentUrl = "about:blank";
	private IPageFinish callback = null;

	public JSClient2(UMActivity ctx, IPageFinish callback) {
		ref = new SoftReference<UMActivity>(ctx);
		this.callback = callback;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Recorded so that errors report the page that was requested, not where loading ended.
		mCurrentUrl = url;
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		// Stops the load and clears the view before reporting; the error is reported with
		// mCurrentUrl, not failingUrl.
		view.stopLoading();
		view.clearView();
		if (callback != null)
			callback.onError(mCurrentUrl);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Image loading is switched back on after each page finishes.
		if (!view.getSettings().getLoadsImagesAutomatically()) {
			view.getSettings().setLoadsImagesAutomatically(true);
		}

		// Finishing on about:blank when another URL was requested counts as failure, and
		// onAfterInit is skipped.
		if (url.equalsIgnoreCase("about:blank")
				&& !mCurrentUrl.equalsIgnoreCase("about:blank")) {
			if (callback != null)
				callback.onError(mCurrentUrl);
			return;
		}
		if (callback != null)
			callback.onAfterInit();
		super.onPageFinished(view, url);

	}
}
