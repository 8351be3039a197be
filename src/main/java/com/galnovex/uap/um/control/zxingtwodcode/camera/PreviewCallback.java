package com.galnovex.uap.um.control.zxingtwodcode.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

/**
 * Hands one preview frame to the decoding handler as message (what, width, height, data); the
 * handler is dropped after each frame, so every frame is asked for again.
 */
final class PreviewCallback implements Camera.PreviewCallback {
	private final CameraConfigurationManager configManager;
	private Handler previewHandler;
	private int previewMessage;

	PreviewCallback(CameraConfigurationManager configManager) {
		this.configManager = configManager;
	}

	void setHandler(Handler previewHandler, int previewMessage) {
		this.previewHandler = previewHandler;
		this.previewMessage = previewMessage;
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		// The size is the configured camera resolution, not read from the frame, and data goes on
		// in the message without copying.
		Point size = configManager.getCameraResolution();
		if (previewHandler != null) {
			previewHandler.obtainMessage(previewMessage, size.x, size.y, data).sendToTarget();
			// A frame that arrives with no handler set is discarded.
			previewHandler = null;
		}
	}
}
