/*
 * Runs a looper thread that owns the DecodeHandler, which reads frames with hints built from the
 * given formats, character set and point callback. Callers reach that handler through getHandler,
 * which blocks until run has made it, so the thread must be started before any caller asks for the
 * handler.
 */
package com.galnovex.uap.um.control.zxingtwodcode.decoding;

import android.os.Handler;
import android.os.Looper;

import com.galnovex.uap.um.control.UMTwoDCode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/** The thread frames are decoded on, so the UI thread never waits for a decode. */
final class DecodeThread extends Thread {
	private final UMTwoDCode twoDCode;
	private final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
	private final CountDownLatch handlerReady = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(UMTwoDCode twoDCode, Vector<BarcodeFormat> decodeFormats, String characterSet,
			ResultPointCallback resultPointCallback) {
		this.twoDCode = twoDCode;
		// A null or empty list of formats means the default formats.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = DecodeFormatManager.defaultFormats();
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
	}

	/** The decoding handler, once the thread has made it. */
	Handler getHandler() {
		try {
			// Waits until run counts the latch down; if the wait is interrupted, the interrupt
			// flag is kept and the handler may still be null.
			handlerReady.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(twoDCode, hints);
		// The latch opens only after the handler is assigned, so a waiting caller sees it set.
		handlerReady.countDown();
		Looper.loop();
	}
}
