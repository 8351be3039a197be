package com.galnovex.uap.um.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Process-wide memory cache of decoded bitmaps, keyed by the image source string. The
 * context of putBitmap only records which window put an entry, so that clear(context) can
 * drop that window's entries when it is destroyed; lookups ignore the context, and a null
 * context is allowed everywhere.
 */
public class CacheManager {
	/** an eighth of the heap, counted in KB */
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		// Sizes are in KB to match the limit, with at least 1 per entry. Example: a 100x100
		// ARGB_8888 bitmap is 40000 bytes, counted as 39. A 256 MB heap gives a 32768 KB limit.
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return Math.max(1, value.getByteCount() / 1024);
		}
	};
	/**
	 * Keys are weak, so a context that is collected loses its key set without clear, while its
	 * bitmaps stay until the LRU evicts them. Guarded by its own lock.
	 */
	private static final WeakHashMap<Context, Set<String>> sOwners = new WeakHashMap<Context, Set<String>>();

	public static Bitmap getBitmap(Context ctx, String key) {
		if (key == null)
			return null;
		return sCache.get(key);
	}

	public static void putBitmap(Context ctx, String key, Bitmap bm) {
		if (key == null || bm == null)
			return;
		sCache.put(key, bm);
		if (ctx != null) {
			synchronized (sOwners) {
				Set<String> keys = sOwners.get(ctx);
				if (keys == null) {
					keys = new HashSet<String>();
					sOwners.put(ctx, keys);
				}
				keys.add(key);
			}
		}
	}

	/** Drops the entries put with this context; a null context empties the whole cache. */
	public static void clear(Context ctx) {
		if (ctx == null) {
			sCache.evictAll();
			synchronized (sOwners) {
				sOwners.clear();
			}
			return;
		}
		Set<String> keys;
		synchronized (sOwners) {
			keys = sOwners.remove(ctx);
		}
		// A key put by several contexts is removed when the first of them is cleared.
		if (keys != null) {
			for (String key : keys)
				sCache.remove(key);
		}
	}
}
