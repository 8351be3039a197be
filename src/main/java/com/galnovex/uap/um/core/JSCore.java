/*
 * Runs page scripts in a hidden WebView, carrying native-to-script calls as javascript: URLs while
 * the adrinvoker bridge carries calls back. Construction posts the start-page load to the main
 * looper. loadUrl with a callback sets mPageRequested, so that posted load is skipped, and it
 * installs a fresh WebViewClient for the new callback. Every load goes through load(), which
 * checks mDestroyed; destroy() also clears any pending post.
 */
package com.galnovex.uap.um.core;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.galnovex.uap.um.log.ULog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 脚本核心：一个不显示的WebView，装载$router运行时与窗口的控制器脚本。
 * 原生调用脚本经loadUrl("javascript:...")，脚本经adrinvoker接口回调原生服务。
 * <p>
 * 构造后在主线程排队装载窗口的起始页（file:///android_asset/ + getWebStartPage()），
 * 页面装载完成由JSClient2通知IPageFinish.onAfterInit；若在此之前已用loadUrl(url,callback)
 * 指定了页面（动态窗口装载控制器脚本），起始页不再装载。控制器脚本（.js地址）装入起始页：
 * 起始页带参数controller=脚本地址装载，由起始页在$router之后引入该脚本。
 */
public class JSCore {
	private static final String ASSET_ROOT = "file:///android_asset/";
	private UMActivity mActivity = null;
	private WebView mWebView = null;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set by loadUrl(url, callback); once it is true, the start page posted from the constructor
	 * is not loaded.
	 */
	private boolean mPageRequested = false;
	private boolean mDestroyed = false;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public JSCore(UMActivity ctx, final IPageFinish callback) {
		mActivity = ctx;
		mWebView = new WebView(ctx);
		mWebView.setVisibility(View.GONE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// From API 17 on, only methods annotated with @JavascriptInterface are visible to scripts,
		// so the annotated subclass is used there.
		if (Build.VERSION.SDK_INT >= 17) {
			mWebView.addJavascriptInterface(new AndroidInvoker(ctx), "adrinvoker");
		} else {
			mWebView.addJavascriptInterface(new AndroidInvoker2(ctx), "adrinvoker");
		}
		mWebView.setWebChromeClient(new JSClient(ctx));
		mWebView.setWebViewClient(new JSClient2(ctx, callback));
		// Deferring the load to the main looper means a loadUrl(url, callback) issued before this
		// runs replaces the start page.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPageRequested || mDestroyed)
					return;
				load(getStartPage());
			}
		});
	}

	private String getStartPage() {
		String page = mActivity.getWebStartPage();
		if (page.indexOf("://") < 0)
			page = ASSET_ROOT + page;
		return page;
	}

	/** 脚本地址（路径以.js结尾）换成带该脚本的起始页，其他地址原样 */
	private String toPage(String url) {
		// The query string is ignored when testing the extension. For example, "a/main.js?v=2"
		// counts as a script, while "page.html" is returned unchanged.
		int end = url.indexOf('?');
		String path = end < 0 ? url : url.substring(0, end);
		if (!path.toLowerCase().endsWith(".js"))
			return url;
		try {
			return getStartPage() + "?controller=" + URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new Error(e);
		}
	}

	/** 装载地址（页面或javascript:表达式），在UI线程执行 */
	public void loadUrl(final String url) {
		if (mDestroyed)
			return;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				load(url);
			}
		});
	}

	/** 装载页面或控制器脚本，完成或失败时通知callback */
	public void loadUrl(final String url, final IPageFinish callback) {
		if (mDestroyed)
			return;
		// Set before posting, so the start-page load queued by the constructor skips itself if it
		// runs afterwards.
		mPageRequested = true;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new JSClient2 for each request ties this callback to the page that is about to
				// load.
				mWebView.setWebViewClient(new JSClient2(mActivity, callback));
				load(toPage(url));
			}
		});
	}

	/** 执行一段脚本 */
	public void call(String code) {
		ULog.logJS(code);
		// The code is logged first, then sent as a javascript: URL through the UI thread.
		loadUrl("javascript:" + code);
	}

	public void destroy() {
		mDestroyed = true;
		// Drops the start-page load if it is still queued. Loads already handed to runOnUiThread
		// are stopped by the mDestroyed check in load.
		mHandler.removeCallbacksAndMessages(null);
		mWebView.stopLoading();
		mWebView.destroy();
	}

	public View getView() {
		return mWebView;
	}

	/**
	 * Every load path ends here, so nothing reaches the WebView after destroy.
	 */
	private void load(String url) {
		if (!mDestroyed)
			mWebView.loadUrl(url);
	}
}
