package com.galnovex.uap.um.control.zxingtwodcode;

import android.graphics.Bitmap;

/** Told by UMTwoDCode when a code has been read: its format name, its text and the frame. */
public interface OnDecodeCompletionListener {
	void onDecodeCompletion(String format, String code, Bitmap barcode);
}
