/*
 * Decodes the whole byte array unchanged with BitmapFactory; a null result makes the base class
 * show the placeholder.
 */
package com.galnovex.sns.im.cache.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 标准位图
 *
 */
public class NormalBitmapCallBackHanlder extends BitmapCallBackHanlder {

	@Override
	protected Bitmap createBitmapFromByte(byte[] buffer) {
		return BitmapFactory.decodeByteArray(buffer, 0,
				buffer.length);
	}
}
