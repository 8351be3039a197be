/*
 * Decodes the bytes with BitmapFactory and passes the result through BitmapUtils.toRoundBitmap
 * before the base class displays it.
 */
package com.galnovex.sns.im.cache.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galnovex.sns.im.util.common.BitmapUtils;

/**
 * 圆形位图
 *
 */
public class CircleBitmapCallBackHanlder extends BitmapCallBackHanlder {

	@Override
	protected Bitmap createBitmapFromByte(byte[] buffer) {
		return BitmapUtils.toRoundBitmap(BitmapFactory.decodeByteArray(buffer, 0, buffer.length));
	}
}
