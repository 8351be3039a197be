package com.galnovex.uap.um.control.zxingtwodcode.camera;

import android.hardware.Camera;
import android.os.Handler;

/** Reports a finished focus to the handler after a pause, so focusing repeats every 1.5 s. */
final class AutoFocusCallback implements Camera.AutoFocusCallback {
	private static final long AUTOFOCUS_INTERVAL_MS = 1500L;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	void setHandler(Handler autoFocusHandler, int autoFocusMessage) {
		this.autoFocusHandler = autoFocusHandler;
		this.autoFocusMessage = autoFocusMessage;
	}

	public void onAutoFocus(boolean success, Camera camera) {
		if (autoFocusHandler != null) {
			autoFocusHandler.sendMessageDelayed(
					autoFocusHandler.obtainMessage(autoFocusMessage, success), AUTOFOCUS_INTERVAL_MS);
			// The handler is used once and then dropped. A further focus callback sends nothing
			// until setHandler is called again.
			autoFocusHandler = null;
		}
	}
}
