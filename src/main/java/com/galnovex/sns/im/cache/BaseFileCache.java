package com.galnovex.sns.im.cache;

import android.content.Context;
import android.support.v4.util.LruCache;

import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.common.MD5Util;
import com.galnovex.sns.im.util.common.YMStorageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件缓存: bytes kept under a key (e.g. an image's address) in memory and, unless
 * diskCacheEnabled is off, on disk in a DiskLruCache that outlives the process. Keys are stored
 * as their MD5.
 */
public class BaseFileCache {

	private static final String TAG = "BaseFileCache";
	private static final int DISK_CACHE_INDEX = 0;

	private final CacheParams params;
	private final LruCache<String, byte[]> memCache;
	private DiskLruCache diskCache;
	private final Object diskCacheLock = new Object();

	public BaseFileCache(CacheParams params) {
		this.params = params;
		memCache = new LruCache<String, byte[]>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, byte[] value) {
				// Measured in bytes, so memCacheSize is a byte budget.
				return value.length;
			}
		};
	}

	/** Opens the disk cache if it is enabled and not open yet. */
	public void initDiskCache() {
		synchronized (diskCacheLock) {
			if (params.diskCacheEnabled && (diskCache == null || diskCache.isClosed())) {
				YMStorageUtil.checkDirPath(params.diskCacheDir);
				try {
					// Cache version 1 with one value per entry, read and written at
					// DISK_CACHE_INDEX.
					diskCache = DiskLruCache.open(params.diskCacheDir, 1, 1, params.diskCacheSize);
				} catch (IOException e) {
					YYIMLogger.d(TAG, "initDiskCache", e);
					// A failed open leaves the disk off; the next call tries to open it again.
					diskCache = null;
				}
			}
		}
	}

	public void addToCache(String data, byte[] bytes) {
		if (data == null || bytes == null) {
			return;
		}
		String key = MD5Util.encodeByMD5(data);
		// Memory is updated even when the disk is off or the disk write fails.
		memCache.put(key, bytes);
		synchronized (diskCacheLock) {
			// The lock is reentrant, so initDiskCache can take the lock this thread already holds.
			initDiskCache();
			if (diskCache == null) {
				return;
			}
			try {
				// An existing disk entry is kept, not replaced: new bytes for the same key reach
				// memory only.
				if (diskCache.get(key) == null) {
					DiskLruCache.Editor editor = diskCache.edit(key);
					// edit returns null while another edit of this key is open, and the write is
					// then skipped.
					if (editor != null) {
						OutputStream out = editor.newOutputStream(DISK_CACHE_INDEX);
						out.write(bytes);
						out.close();
						editor.commit();
					}
				}
			} catch (IOException e) {
				YYIMLogger.d(TAG, "addToCache", e);
			}
		}
	}

	public byte[] getFromMemCache(String data) {
		return memCache.get(MD5Util.encodeByMD5(data));
	}

	/** The bytes kept on disk under data, or null; a hit is kept in memory too. */
	public byte[] getFromDiskCache(String data) {
		String key = MD5Util.encodeByMD5(data);
		synchronized (diskCacheLock) {
			initDiskCache();
			if (diskCache == null) {
				return null;
			}
			try {
				DiskLruCache.Snapshot snapshot = diskCache.get(key);
				if (snapshot == null) {
					return null;
				}
				InputStream in = snapshot.getInputStream(DISK_CACHE_INDEX);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				snapshot.close();
				byte[] bytes = out.toByteArray();
				// Refills memory so that the next read of this key skips the disk.
				memCache.put(key, bytes);
				return bytes;
			} catch (IOException e) {
				YYIMLogger.d(TAG, "getFromDiskCache", e);
				return null;
			}
		}
	}

	/** Empties memory and disk. */
	public void clearCache() {
		memCache.evictAll();
		synchronized (diskCacheLock) {
			if (diskCache != null && !diskCache.isClosed()) {
				try {
					diskCache.delete();
				} catch (IOException e) {
					YYIMLogger.d(TAG, "clearCache", e);
				}
				// Nulling lets the next add or get open a new, empty disk cache.
				diskCache = null;
			}
		}
	}

	public void flush() {
		synchronized (diskCacheLock) {
			if (diskCache != null && !diskCache.isClosed()) {
				try {
					diskCache.flush();
				} catch (IOException e) {
					YYIMLogger.d(TAG, "flush", e);
				}
			}
		}
	}

	public void close() {
		synchronized (diskCacheLock) {
			if (diskCache != null && !diskCache.isClosed()) {
				try {
					diskCache.close();
				} catch (IOException e) {
					YYIMLogger.d(TAG, "close", e);
				}
				diskCache = null;
			}
		}
	}

	/**
	 * Where and how much a BaseFileCache keeps: memory up to memCacheSize bytes (an eighth of
	 * the heap), disk up to diskCacheSize bytes in the cache folder uniqueName.
	 */
	public static class CacheParams {

		/**
		 * An eighth of the maximum heap, capped to int range; e.g. a 256 MB heap gives 32 MB.
		 */
		public int memCacheSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
		/**
		 * 10 MB.
		 */
		public long diskCacheSize = 10 * 1024 * 1024;
		public File diskCacheDir;
		public boolean diskCacheEnabled = true;

		public CacheParams(Context context, String uniqueName) {
			diskCacheDir = YMStorageUtil.getCacheDir(context, uniqueName);
		}
	}
}
