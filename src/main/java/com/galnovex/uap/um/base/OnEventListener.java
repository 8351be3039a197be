/*
 * Callback for a control event, given the sending view and its event args.
 */
package com.galnovex.uap.um.base;

import android.view.View;

/**
 * 控件事件监听。
 */
public interface OnEventListener {
	void onEvent(View sender, UMEventArgs args);
}
