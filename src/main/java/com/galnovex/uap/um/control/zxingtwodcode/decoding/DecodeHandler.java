package com.galnovex.uap.um.control.zxingtwodcode.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galnovex.uap.um.control.UMTwoDCode;
import com.galnovex.uap.um.control.zxingtwodcode.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

/**
 * Decodes preview frames on the decode thread and answers the scanner's handler with
 * DECODE_SUCCEEDED (the Result, and the scan frame as a bitmap under BARCODE_BITMAP) or
 * DECODE_FAILED.
 */
final class DecodeHandler extends Handler {
	static final String BARCODE_BITMAP = "barcode_bitmap";

	private final UMTwoDCode twoDCode;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();

	DecodeHandler(UMTwoDCode twoDCode, Hashtable<DecodeHintType, Object> hints) {
		this.twoDCode = twoDCode;
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		// Any other message is ignored.
		if (message.what == CaptureActivityHandler.DECODE) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == CaptureActivityHandler.QUIT) {
			// Ends this thread's loop, so the join in quitSynchronously can return.
			Looper.myLooper().quit();
		}
	}

	/** Reads the scan frame of one preview frame of width by height (Y plane first). */
	private void decode(byte[] data, int width, int height) {
		CameraManager cameraManager = CameraManager.get();
		// A landscape camera frame on a portrait screen is turned upright first.
		if (cameraManager.isPortrait() && width > height) {
			byte[] rotated = new byte[data.length];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// For example, in a 640 by 480 frame, pixel (0, 0) goes to index 479, the end
					// of the new first row of 480.
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			data = rotated;
			int tmp = width;
			width = height;
			height = tmp;
		}
		Result rawResult = null;
		PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
		try {
			rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// no code in this frame
		} finally {
			// Reset on success or failure, so no reader state carries into the next frame.
			multiFormatReader.reset();
		}

		Handler target = twoDCode.getHandler();
		// Without a handler, as after the scanner closes, the result is dropped.
		if (target == null) {
			return;
		}
		if (rawResult != null) {
			Message message = Message.obtain(target, CaptureActivityHandler.DECODE_SUCCEEDED, rawResult);
			Bundle bundle = new Bundle();
			// The bitmap is the scan frame's thumbnail, not the whole preview frame.
			bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
					source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message.obtain(target, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
		}
	}
}
