package com.galnovex.sns.im.util.message;

import android.text.TextUtils;

import java.util.Map;

public class UrlUtils {

	/**
	 * The url with the parameters added to its query ("?" or "&amp;" as it needs). Values go in as
	 * given: callers encode what needs encoding. A null value is left out.
	 */
	public static String plusExtendUrlParam(String url, Map<String, String> params) {
		if (TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				sb.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
				separator = '&';
			}
		}
		return sb.toString();
	}
}
