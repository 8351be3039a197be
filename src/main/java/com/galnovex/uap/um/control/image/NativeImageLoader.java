/*
 * A process-wide thumbnail loader. loadNativeImage first checks an LruCache keyed by path and
 * sized in bytes. On a miss it runs decodeThumbnail on a two-thread pool, caches a successful
 * result and posts the callback to the main thread. Callers get either the cached bitmap at once,
 * or null and a later callback. Repeated misses for the same path each start their own decode.
 */
package com.galnovex.uap.um.control.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片的缩略图加载器（单例）：按请求的尺寸降采样解码，结果放入内存缓存（最大可用内存的1/8）。
 * 已缓存的图片直接返回，否则在后台线程解码，完成后在主线程回调。
 */
public class NativeImageLoader {
	private static NativeImageLoader sInstance;

	private final LruCache<String, Bitmap> mCache;
	private final ExecutorService mPool = Executors.newFixedThreadPool(2);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** 后台加载完成的回调（主线程）；解码失败时bitmap为null */
	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}

	private NativeImageLoader() {
		// maxMemory is in bytes, and sizeOf also counts bytes, so the budget is one eighth of the
		// heap limit: a 256 MB limit gives 32 MB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/**
	 * Synchronized so concurrent first calls cannot create two loaders.
	 */
	public static synchronized NativeImageLoader getInstance() {
		if (sInstance == null) {
			sInstance = new NativeImageLoader();
		}
		return sInstance;
	}

	/**
	 * 返回已缓存的图片；没有时返回null，并在后台加载，完成后调用callBack。
	 * size为缩略图的目标宽高，null时按原图解码。
	 */
	public Bitmap loadNativeImage(final String path, final Point size, final NativeImageCallBack callBack) {
		Bitmap bitmap = mCache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap decoded = decodeThumbnail(path, size);
				if (decoded != null) {
					// A failed decode is not cached, so the next request for that path tries
					// again.
					mCache.put(path, decoded);
				}
				if (callBack != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onImageLoader(decoded, path);
						}
					});
				}
			}
		});
		return null;
	}

	/**
	 * 采样率取2的幂，使解码后的宽高都不小于目标尺寸。
	 */
	private static Bitmap decodeThumbnail(String path, Point size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the image size into options, without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (size != null && size.x > 0 && size.y > 0) {
			// For a 4000x3000 image with target 500x500, sample goes 1 to 2 to 4. At 4, 4000/8 =
			// 500 still fits but 3000/8 = 375 is below 500, so it stops and decodes at 1000x750.
			while (options.outWidth / (sample * 2) >= size.x && options.outHeight / (sample * 2) >= size.y) {
				sample *= 2;
			}
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
