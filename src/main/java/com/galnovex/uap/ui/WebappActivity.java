/*
 * Full-screen web page host. It loads the url extra into a UAPWebView placed in the root frame,
 * hides the title bar when the style extra is notitle, and lets page scripts call a UmpInvoker
 * registered as umpinvoker. Both the back text and the hardware back key walk the page history
 * first and close the activity only when there is none; the close text always finishes.
 */
package com.galnovex.uap.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.uap.db.R;
import com.galnovex.uap.download.WebViewDownloadListener;
import com.galnovex.uap.im.ui.widget.UAPWebView;
import com.galnovex.uap.invoker.UmpInvoker;
import com.galnovex.uap.um.control.UMProgressDialog;
import com.galnovex.uap.um.core.UMActivity;

public class WebappActivity extends UMActivity {
	private TextView backPage, closePage;
	private UMProgressDialog progressDlg;
	FrameLayout root;
	UAPWebView webView;
	LinearLayout titleBar;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webapp);
		context = this;
		progressDlg = new UMProgressDialog(this);
		progressDlg.setProperty("value", getResString("loadingData"));

		titleBar = (LinearLayout) findViewById(R.id.titleBar);
		root = (FrameLayout) findViewById(R.id.root);

		backPage = (TextView) findViewById(R.id.backpage);
		closePage = (TextView)findViewById(R.id.closepage);

		Intent intent = getIntent();
		final String url = intent.getStringExtra("url");

		// Calling equalsIgnoreCase on the literal copes with a missing style extra, which then
		// keeps the title bar.
		if ("notitle".equalsIgnoreCase(intent.getStringExtra("style"))) {
			titleBar.setVisibility(View.GONE);
		} 

		webView = new UAPWebView(this);
		webView.setProperty("url", url);
		webView.setDownloadListener(new WebViewDownloadListener(context));
		webView.addJavascriptInterface(new UmpInvoker(this, webView),
				"umpinvoker");

		root.addView(webView);

		backPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		closePage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public String getContextName() {
		return null;
	}

	@Override
	public void onInit(Bundle savedInstanceState) {

	}

	/**
	 * Hands a download URL to whatever app handles ACTION_VIEW for it instead of downloading
	 * inside this activity.
	 */
	private class MyWebViewDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the activity stays open while the page can still go
		// back.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
