/*
 * Listener receiving a UMActivity's onActivityResult arguments: request code, result code and
 * Intent.
 */
package com.galnovex.uap.um.core;

import android.content.Intent;

/**
 * UMActivity 收到 onActivityResult 时的监听。
 */
public interface OnUMActivityResultListener {
	void onUMActivityResult(UMActivity activity, int requestCode, int resultCode, Intent data);
}
