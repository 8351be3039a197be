package com.galnovex.sns.im.cache;

/**
 * Makes the bytes of a data item that is not cached yet (e.g. downloads and scales an image),
 * with its own cache handled in step with FileCacheWork's.
 */
public interface ICacheDataProcessHandler {

	/** The bytes of data, or null when they cannot be made. */
	byte[] processData(Object data);

	/**
	 * Each of these keeps this handler's own cache, like FileCacheWork's method of the same name.
	 */
	void initDiskCacheInternal();

	void clearCacheInternal();

	void flushCacheInternal();

	void closeCacheInternal();
}
