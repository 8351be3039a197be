/*
 * A single-method callback that receives a loaded Bitmap.
 */
package com.galnovex.uap.um.control.image;

import android.graphics.Bitmap;

/**
 * 后台加载图片完成后的回调，在加载线程中调用。
 */
public interface ImageLoaderCallback {
	void callback(Bitmap bitmap);
}
