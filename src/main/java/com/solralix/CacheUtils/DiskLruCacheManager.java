package com.solralix.CacheUtils;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * A named cache folder under the app's cache dir, bounded in bytes. Closing the cache evicts the
 * least recently written files until it fits, and forgets the instance; the next getInstance
 * opens the folder again.
 */
public class DiskLruCacheManager {

	/**
	 * 20 MB, which is 20,971,520 bytes.
	 */
	private static final long MAX_SIZE = 20L * 1024 * 1024;
	/**
	 * Guarded by the class lock: getInstance is static synchronized and closeDiskLruCache locks
	 * the class.
	 */
	private static final Map<String, DiskLruCacheManager> instances = new HashMap<String, DiskLruCacheManager>();

	private final String cacheName;
	private final File cacheDir;

	private DiskLruCacheManager(Context context, String cacheName) {
		this.cacheName = cacheName;
		// The application context keeps the cached instance from holding an Activity.
		this.cacheDir = new File(context.getApplicationContext().getCacheDir(), cacheName);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public static synchronized DiskLruCacheManager getInstance(Context context, String cacheName) {
		DiskLruCacheManager manager = instances.get(cacheName);
		if (manager == null) {
			manager = new DiskLruCacheManager(context, cacheName);
			instances.put(cacheName, manager);
		}
		return manager;
	}

	public void closeDiskLruCache() {
		synchronized (DiskLruCacheManager.class) {
			trimToSize();
			instances.remove(cacheName);
		}
	}

	private void trimToSize() {
		// listFiles returns null when the folder is missing or cannot be read; then nothing is
		// trimmed.
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		long size = 0;
		for (File file : files) {
			size += file.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Oldest modification time first, so those files are deleted first.
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; i < files.length && size > MAX_SIZE; i++) {
			long length = files[i].length();
			// A failed delete leaves size unchanged, so the loop moves on to the next file.
			if (files[i].delete()) {
				size -= length;
			}
		}
	}
}
