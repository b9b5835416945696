package com.almeren.client.android.cache;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The zone tile cache: a DiskLruCache behind the few calls ZoneProvider makes.
 */
public class DiskCache {
	private final DiskLruCache cache;

	private DiskCache(DiskLruCache cache) {
		this.cache = cache;
	}

	public static DiskCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
		return new DiskCache(DiskLruCache.open(directory, appVersion, valueCount, maxSize));
	}

	/**
	 * Null when the key is not cached.
	 */
	public CacheSnapshot get(String key) throws IOException {
		DiskLruCache.Snapshot snapshot = cache.get(key);
		return snapshot == null ? null : new CacheSnapshot(snapshot);
	}

	/**
	 * Null when another edit of the key is in progress.
	 */
	public CacheEditor edit(String key) throws IOException {
		DiskLruCache.Editor editor = cache.edit(key);
		return editor == null ? null : new CacheEditor(editor);
	}

	public void flush() throws IOException {
		cache.flush();
	}

	public void close() throws IOException {
		cache.close();
	}

	public static class CacheSnapshot {
		private final DiskLruCache.Snapshot snapshot;

		CacheSnapshot(DiskLruCache.Snapshot snapshot) {
			this.snapshot = snapshot;
		}

		public InputStream getInputStream(int index) {
			return snapshot.getInputStream(index);
		}

		public void close() {
			snapshot.close();
		}
	}

	public static class CacheEditor {
		private final DiskLruCache.Editor editor;

		CacheEditor(DiskLruCache.Editor editor) {
			this.editor = editor;
		}

		public OutputStream newOutputStream(int index) throws IOException {
			return editor.newOutputStream(index);
		}

		public void commit() throws IOException {
			editor.commit();
		}

		public void abort() throws IOException {
			editor.abort();
		}
	}
}
