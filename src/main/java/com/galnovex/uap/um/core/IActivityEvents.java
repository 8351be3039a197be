/*
 * Lifecycle callbacks a control receives, one for each Activity stage from start to destroy.
 */
package com.galnovex.uap.um.core;

/**
 * 随Activity生命周期接收回调的控件。
 */
public interface IActivityEvents {
	void onStart();

	void onRestart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();
}
