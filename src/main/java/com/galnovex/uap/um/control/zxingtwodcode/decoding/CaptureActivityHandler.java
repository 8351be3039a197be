package com.galnovex.uap.um.control.zxingtwodcode.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galnovex.uap.um.control.UMTwoDCode;
import com.galnovex.uap.um.control.zxingtwodcode.camera.CameraManager;
import com.galnovex.uap.um.control.zxingtwodcode.view.ViewfinderResultPointCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * The scanner's state machine on the UI thread: it keeps the preview running, asks for frames and
 * focus runs, and hands a read code of an allowed format (UMTwoDCode.formatcode) to
 * UMTwoDCode.handleDecode; any other frame asks for the next one.
 */
public final class CaptureActivityHandler extends Handler {
	static final int AUTO_FOCUS = 1;
	static final int DECODE = 2;
	static final int DECODE_SUCCEEDED = 3;
	static final int DECODE_FAILED = 4;
	static final int QUIT = 5;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final UMTwoDCode twoDCode;
	private final DecodeThread decodeThread;
	private State state;

	public CaptureActivityHandler(UMTwoDCode twoDCode, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		this.twoDCode = twoDCode;
		decodeThread = new DecodeThread(twoDCode, decodeFormats, characterSet,
				new ViewfinderResultPointCallback(twoDCode.getViewfinderView()));
		decodeThread.start();
		// It starts in SUCCESS only because restartPreviewAndDecode acts only from SUCCESS; that
		// call starts the first scan.
		state = State.SUCCESS;
		// The preview must run before the restart, because frame and focus requests are ignored
		// while not previewing.
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case AUTO_FOCUS:
			// focus again and again while scanning
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
			}
			break;
		case DECODE_SUCCEEDED:
			Result result = (Result) message.obj;
			if (state == State.PREVIEW
					&& DecodeFormatManager.allows(UMTwoDCode.formatcode, result.getBarcodeFormat())) {
				// A code is handed on once. Later answers are ignored until
				// restartPreviewAndDecode.
				state = State.SUCCESS;
				Bundle bundle = message.getData();
				Bitmap barcode = bundle == null ? null
						: (Bitmap) bundle.getParcelable(DecodeHandler.BARCODE_BITMAP);
				twoDCode.handleDecode(result, barcode);
				break;
			}
			// a code of another format: go on scanning
		case DECODE_FAILED:
			if (state == State.PREVIEW) {
				CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
			}
			break;
		default:
			break;
		}
	}

	/** Stops the preview and the decode thread, and drops answers still queued. */
	public void quitSynchronously() {
		// DONE is set first, so messages handled meanwhile ask for no new frames.
		state = State.DONE;
		CameraManager.get().stopPreview();
		Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
		try {
			// This waits at most 500 ms and then goes on even if the thread still runs.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// The interrupt flag is kept for the caller.
			Thread.currentThread().interrupt();
		}
		// Answers posted before the decode thread quit are dropped here.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	/** After a read (or at start), scans again: a new frame, a focus run, a fresh viewfinder. */
	public void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
			CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
			twoDCode.drawViewfinder();
		}
	}
}
