/*
 * Checks that two BaseFileCache instances opened on the same CacheParams directory name share
 * their disk layer but not their memory. Bytes added by the first instance are found on disk by
 * the second. A disk-disabled cache writes nothing the disk cache can see, and clearCache empties
 * both layers.
 */
package com.galnovex.sns.im.cache;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The IM's file cache: what it keeps on disk outlives it, a memory-only one keeps nothing there. */
@RunWith(RobolectricTestRunner.class)
public class BaseFileCacheTest {

	/**
	 * The key the bytes are cached under. Only its string form matters to the cache; nothing is
	 * fetched from it.
	 */
	private static final String ADDRESS = "http://files.test/avatar/alice.png";

	@Test
	public void bytesKeptOnDiskAreFoundByTheNextCacheAndAMemoryCacheWritesNone() {
		Context context = RuntimeEnvironment.getApplication();
		// Both disk caches use the name "DiskCache", which is what lets the second one find what
		// the first wrote.
		BaseFileCache cache = new BaseFileCache(new BaseFileCache.CacheParams(context, "DiskCache"));
		cache.addToCache(ADDRESS, new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, cache.getFromMemCache(ADDRESS));
		// The first cache is closed before the second opens, so the second can only reach the
		// bytes through disk.
		cache.close();

		BaseFileCache next = new BaseFileCache(new BaseFileCache.CacheParams(context, "DiskCache"));
		// A new instance starts with empty memory, so the entry is absent until the disk read on
		// the next line loads it.
		assertNull(next.getFromMemCache(ADDRESS));
		assertArrayEquals(new byte[] { 1, 2, 3 }, next.getFromDiskCache(ADDRESS));
		assertArrayEquals("a disk hit is kept in memory", new byte[] { 1, 2, 3 }, next.getFromMemCache(ADDRESS));

		BaseFileCache.CacheParams memoryOnly = new BaseFileCache.CacheParams(context, "DiskCache");
		// Turning the disk layer off before construction makes addToCache keep "other" in memory
		// only.
		memoryOnly.diskCacheEnabled = false;
		BaseFileCache memory = new BaseFileCache(memoryOnly);
		memory.addToCache("other", new byte[] { 4 });
		// Checked both ways: the memory-only cache reads nothing from disk, and the disk cache
		// finds no entry for "other".
		assertNull(memory.getFromDiskCache(ADDRESS));
		assertNull(next.getFromDiskCache("other"));

		// clearCache must drop the memory copy loaded by the disk hit above as well as the entry
		// on disk.
		next.clearCache();
		assertNull(next.getFromDiskCache(ADDRESS));
		assertNull(next.getFromMemCache(ADDRESS));
	}
}
