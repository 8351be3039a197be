package com.galnovex.sns.im.cache;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件异步加载: gets the bytes of a data item (an address) for a view, from the file cache's
 * memory at once, else on a worker thread from its disk or, failing that, from the process
 * handler, which makes them and has them cached. The call-back handler shows the result.
 */
public abstract class FileCacheWork {

	/**
	 * One thread is shared by every instance. The disk opening queued by setFileCache runs before
	 * any disk read queued after it, and loads run one at a time.
	 */
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private BaseFileCache fileCache;
	private ICacheCallBackHandler callBackHandler;
	private ICacheDataProcessHandler processDataHandler;

	public ICacheCallBackHandler getCallBackHandler() {
		return callBackHandler;
	}

	public void setCallBackHandler(ICacheCallBackHandler callBackHandler) {
		this.callBackHandler = callBackHandler;
	}

	public ICacheDataProcessHandler getProcessDataHandler() {
		return processDataHandler;
	}

	public void setProcessDataHandler(ICacheDataProcessHandler processDataHandler) {
		this.processDataHandler = processDataHandler;
	}

	/** Uses this cache and opens it on the worker thread. */
	public void setFileCache(BaseFileCache fileCache) {
		this.fileCache = fileCache;
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				initDiskCacheInternal();
			}
		});
	}

	/** Loads the bytes of data into respObject (see the class). */
	public void loadFormCache(final Object data, final Object respObject) {
		if (data == null) {
			// The call-back handler must be set before any load. A missing data item is reported
			// with null data.
			getCallBackHandler().onFailure(respObject, null);
			return;
		}
		final String key = String.valueOf(data);
		byte[] cached = fileCache == null ? null : fileCache.getFromMemCache(key);
		if (cached != null) {
			// A memory hit answers at once on the caller's thread, without onStart.
			getCallBackHandler().onSuccess(respObject, data, cached);
			return;
		}
		getCallBackHandler().onStart(respObject, data);
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				// With no file cache, every load goes to the process handler, and nothing is
				// stored.
				byte[] bytes = fileCache == null ? null : fileCache.getFromDiskCache(key);
				if (bytes == null) {
					// The process handler must be set whenever a load can miss both caches.
					bytes = getProcessDataHandler().processData(data);
					if (bytes != null && fileCache != null) {
						fileCache.addToCache(key, bytes);
					}
				}
				final byte[] result = bytes;
				// Results go through the main looper, so the worker's outcome is always heard on
				// the main thread.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							getCallBackHandler().onFailure(respObject, data);
						} else {
							getCallBackHandler().onSuccess(respObject, data, result);
						}
					}
				});
			}
		});
	}

	protected void initDiskCacheInternal() {
		if (fileCache != null) {
			fileCache.initDiskCache();
		}
	}

	protected void clearCacheInternal() {
		if (fileCache != null) {
			fileCache.clearCache();
		}
	}

	protected void flushCacheInternal() {
		if (fileCache != null) {
			fileCache.flush();
		}
	}

	protected void closeCacheInternal() {
		if (fileCache != null) {
			fileCache.close();
		}
	}
}
