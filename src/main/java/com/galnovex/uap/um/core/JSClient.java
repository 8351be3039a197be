/*
 * Handles console output and alerts from the script WebView. Console lines go to the JS log with
 * their level, source and line number, and alert text is shown through the activity's message box.
 */
package com.galnovex.uap.um.core;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galnovex.uap.um.log.ULog;

import java.lang.ref.SoftReference;

/**
 * 脚本WebView的ChromeClient：脚本控制台输出记入JS日志，alert以窗口的消息框显示
 * （不阻塞脚本）。
 */
public class JSClient extends WebChromeClient {
	/**
	 * A SoftReference does not keep the activity alive, so the alert path checks for a cleared
	 * reference before using it.
	 */
	private SoftReference<UMActivity> ref = null;

	public JSClient(UMActivity ctx) {
		ref = new SoftReference<UMActivity>(ctx);
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage msg) {
		ULog.logJS(msg.messageLevel() + " " + msg.message() + " [" + msg.sourceId() + ":"
				+ msg.lineNumber() + "]");
		return true;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		UMActivity act = ref.get();
		if (act != null && !act.isFinishing()) {
			act.showMessage(message);
		}
		// Confirming at once releases the script without waiting for the user, and returning true
		// suppresses the WebView's own dialog.
		result.confirm();
		return true;
	}
}
