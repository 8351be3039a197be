package com.galnovex.uap.jpush;

import android.content.Context;

import com.galnovex.uap.um.log.Log;

import java.util.Collections;
import java.util.regex.Pattern;

import cn.jpush.android.api.JPushInterface;

/**
 * The device's push settings: setTag gives the device one tag (the app uses its IMEI), so the
 * push server can address it. A tag is 1 to 40 letters, digits or _!@#$&*+=.|; an empty or
 * other one is not set.
 */
public class PushSet {
	/**
	 * The whole string must match, so "abc_123" passes, while "a b" (it has a space) or 41
	 * characters fail.
	 */
	private static final Pattern TAG = Pattern.compile("[\\w!@#$&*+=.|]{1,40}");
	private final Context context;

	public PushSet(Context context) {
		this.context = context;
	}

	public void setTag(String tag) {
		// A null or non-matching tag is only logged and never reaches the push service.
		if (tag == null || !TAG.matcher(tag).matches()) {
			Log.w("PushSet", "push tag not set - " + tag);
			return;
		}
		JPushInterface.setTags(context, Collections.singleton(tag));
	}
}
