/*
 * Listener told when a UMActivity saves its instance state into the given Bundle.
 */
package com.galnovex.uap.um.core;

import android.os.Bundle;

/**
 * UMActivity 保存实例状态时的监听。
 */
public interface OnUMActivityInstanceStateListener {
	void onUMSaveInstanceState(UMActivity activity, Bundle outState);
}
