/*
 * Re-declares the inherited call with @JavascriptInterface so that scripts on API 17 and later can
 * see it; the behaviour is unchanged.
 */
package com.galnovex.uap.um.core;

import android.webkit.JavascriptInterface;

/**
 * API 17及以上的脚本桥（"adrinvoker"）：只有@JavascriptInterface标注的方法对脚本可见，
 * 行为同AndroidInvoker2。
 */
public class AndroidInvoker extends AndroidInvoker2 {

	public AndroidInvoker(UMActivity activity) {
		super(activity);
	}

	@Override
	@JavascriptInterface
	public String call(String service, String params) {
		return super.call(service, params);
	}
}
