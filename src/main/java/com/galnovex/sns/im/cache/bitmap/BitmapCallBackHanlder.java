/*
 * Turns the image bytes delivered by a cache callback into a bitmap on a worker thread, then posts
 * the result to a Handler that sets it on the target ImageView; subclasses choose how the bytes
 * are decoded. A failed fetch or a failed decode shows a placeholder, and the drawable id wins
 * over the loading bitmap. A successful image also stores its data key as the view's tag, which
 * later loads compare to skip decoding again.
 */
package com.galnovex.sns.im.cache.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.galnovex.sns.im.cache.ICacheCallBackHandler;
import com.galnovex.sns.im.log.YYIMLogger;

import java.lang.ref.WeakReference;

/**
 * Bitmap数据请求结果回调基类<br>
 */
public abstract class BitmapCallBackHanlder implements
		ICacheCallBackHandler {

	/**
	 * Created together with the callback, so it is bound to the looper of the thread that
	 * constructs the callback; all ImageView updates run there.
	 */
	private BitmapHandler handler = new BitmapHandler(this);

	private static final int LOAD_DEFAULT_BITMAP = 0;
	private static final int LOAD_SPECIAL_BITMAP = 1;

	private static final String IMAGE_URL = "IMAGE_URL";
	private static final String BITMAP = "BITMAP";

	private Bitmap mLoadingBitmap;
	/**
	 * -1 means no drawable id is set; any other value is preferred over mLoadingBitmap when a
	 * placeholder is posted.
	 */
	private int defaultIconId = -1;

	@Override
	public void onStart(final Object respObject, final Object data) {
		// Passing a null buffer takes the fetch-failed branch, so starting a load shows the
		// placeholder if one is configured.
		onSuccess(respObject, data, null);
	}

	@Override
	public void onSuccess(final Object respObject, final Object data, final byte[] buffer) {

		new Thread() {
			@Override
			public void run() {
				super.run();

				if (respObject != null && respObject instanceof ImageView) {
					ImageView image = (ImageView) respObject;
					if ((buffer != null)) {
						// 图片已显示该地址的内容，则忽略设置Bitmap
						if (image.getTag() != null && image.getTag().equals(data)) {
							return;
						}
						try {
							Bitmap bitmap = createBitmapFromByte(buffer);
							if (bitmap != null) {
								Message msg = handler.obtainMessage(LOAD_SPECIAL_BITMAP, image);
								Bundle bundle = new Bundle();
								bundle.putParcelable(BITMAP, bitmap);
								bundle.putString(IMAGE_URL, (String)data);
								msg.setData(bundle);
								handler.sendMessage(msg);
							} else {
								// 解码失败
								if (mLoadingBitmap != null || defaultIconId != -1) {
									handler.obtainMessage(LOAD_DEFAULT_BITMAP, image).sendToTarget();
								}
							}
						} catch (Exception e) {
							YYIMLogger.d(e);
						}
					} else {
						// 获取失败
						if (mLoadingBitmap != null || defaultIconId != -1) {
							handler.obtainMessage(LOAD_DEFAULT_BITMAP, image).sendToTarget();
						}
					}
				}
			}
		}.start();
	}

	// Bitmap解码
	protected abstract Bitmap createBitmapFromByte(byte[] buffer);

	@Override
	public void onFailure(Object respObject, Object data) {
		if (respObject != null && respObject instanceof ImageView) {
			ImageView image = (ImageView) respObject;
			// Uses only the loading bitmap here, unlike the posted placeholder path, which also
			// honours defaultIconId.
			if (mLoadingBitmap != null)
				setImageBitmap(image, mLoadingBitmap);
		}
	}

	@Override
	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	@Override
	public void setLoadingImage(int drawableId) {
		this.defaultIconId = drawableId;
	}
	
	@Deprecated
	public void setLoadingImage(Context context, int id) {
		mLoadingBitmap = BitmapFactory.decodeResource(context.getResources(), id);
	}

	private void setImageBitmap(ImageView image, Bitmap bitmap) {

		if (image != null)
			image.setImageBitmap(bitmap);
	}

	private void setImageBitmap(ImageView image, int resId) {

		if (image != null)
			image.setImageResource(resId);
	}

	private static class BitmapHandler extends Handler {

		// 使用弱引用
		WeakReference<BitmapCallBackHanlder> reference;

		public BitmapHandler(BitmapCallBackHanlder hanlder) {
			reference = new WeakReference<BitmapCallBackHanlder>(hanlder);
		}

		public BitmapCallBackHanlder getBitmapCallBack() {
			return reference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 加载默认图片
			case LOAD_DEFAULT_BITMAP:
				// Example: with defaultIconId set to a resource id, that resource is shown even
				// when mLoadingBitmap is also set.
				if (getBitmapCallBack().defaultIconId != -1)
					getBitmapCallBack().setImageBitmap(
							(ImageView) msg.obj,
							getBitmapCallBack().defaultIconId);
				else
					getBitmapCallBack().setImageBitmap(
							(ImageView) msg.obj,
							getBitmapCallBack().mLoadingBitmap);
				break;
			// 加载具体图片
			case LOAD_SPECIAL_BITMAP:
				ImageView image = (ImageView) msg.obj;
				image.setTag(msg.getData().getString(IMAGE_URL));
				getBitmapCallBack().setImageBitmap(
						(ImageView) msg.obj,
						(Bitmap) msg.getData().getParcelable(BITMAP));
				break;
			}
		}
	}
}
