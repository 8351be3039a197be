package com.galnovex.sns.im.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A bounded cache of files on disk, least recently used first out: com.jakewharton's
 * DiskLruCache under the names the IM code uses. Keys match [a-z0-9_-]{1,64}.
 */
public final class DiskLruCache {

	/**
	 * Every call below goes straight to this library cache; the wrapper adds no state or locking
	 * of its own.
	 */
	private final com.jakewharton.disklrucache.DiskLruCache cache;

	private DiskLruCache(com.jakewharton.disklrucache.DiskLruCache cache) {
		this.cache = cache;
	}

	/**
	 * Opens the cache in directory, making it when missing.
	 *
	 * @param valueCount the number of files per entry
	 * @param maxSize bytes the cache may hold
	 */
	public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
		// The library wipes the stored entries when appVersion differs from the one the directory
		// was written with. valueCount and maxSize must be positive.
		return new DiskLruCache(com.jakewharton.disklrucache.DiskLruCache.open(directory, appVersion, valueCount, maxSize));
	}

	/** The entry of key, or null when there is none. */
	public Snapshot get(String key) throws IOException {
		// A hit makes the entry the most recently used one; the Snapshot keeps its files open
		// until it is closed.
		com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = cache.get(key);
		return snapshot == null ? null : new Snapshot(snapshot);
	}

	/** Starts writing the entry of key; null while another edit of it is open. */
	public Editor edit(String key) throws IOException {
		// Every Editor must end in commit or abort, or the key stays locked and later edits of it
		// get null.
		com.jakewharton.disklrucache.DiskLruCache.Editor editor = cache.edit(key);
		return editor == null ? null : new Editor(editor);
	}

	public boolean isClosed() {
		return cache.isClosed();
	}

	public void flush() throws IOException {
		cache.flush();
	}

	public void close() throws IOException {
		cache.close();
	}

	/** Closes the cache and deletes its directory with all entries. */
	public void delete() throws IOException {
		// The cache is closed afterwards; open must be called again for a fresh one.
		cache.delete();
	}

	public static final class Snapshot {

		private final com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot;

		private Snapshot(com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot) {
			this.snapshot = snapshot;
		}

		/** The index-th file of the entry, read from its start (a FileInputStream). */
		public InputStream getInputStream(int index) {
			return snapshot.getInputStream(index);
		}

		public void close() {
			snapshot.close();
		}
	}

	public static final class Editor {

		private final com.jakewharton.disklrucache.DiskLruCache.Editor editor;

		private Editor(com.jakewharton.disklrucache.DiskLruCache.Editor editor) {
			this.editor = editor;
		}

		public OutputStream newOutputStream(int index) throws IOException {
			return editor.newOutputStream(index);
		}

		/** Makes the written files the entry's. */
		public void commit() throws IOException {
			editor.commit();
		}

		/** Drops what was written. */
		public void abort() throws IOException {
			editor.abort();
		}
	}
}
