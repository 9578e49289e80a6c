/*
 * Holds one process-wide LRU cache of byte arrays keyed by URL. Its budget is an eighth of the
 * VM's maximum heap, measured by array length, so the least recently used entries are evicted once
 * the total exceeds it.
 */
package com.solralix.CacheUtils;

import android.text.TextUtils;
import android.util.LruCache;

public class LruCacheManager {

	private LruCache<String, byte[]> mLrucache;
	public static LruCacheManager manager;
	private LruCacheManager(){
		if (mLrucache == null) {

			int maxMemory = (int) Runtime.getRuntime().maxMemory();

			// For example, a 256 MB maximum heap gives a 32 MB budget.
			int cacheSize = maxMemory / 8;

			mLrucache = new LruCache<String, byte[]>(cacheSize) {

				@Override
				protected int sizeOf(String key, byte[] value) {
					if (value != null) {
						return value.length;
					} else {
						return 0;
					}
				}
			};

		}	
	}
	
	
	
	public  static LruCacheManager getInstance(){
		
		if(manager == null){
			manager = new LruCacheManager();
		}
		
		return manager;
	}
	/**
	 * add bytes to LruCache
	 * 
	 * 
	 * @param key
	 *            url
	 * @param value
	 */
	public void addBytesToLruCache(String key, byte[] value) {
		
		if (TextUtils.isEmpty(key) || value == null) {
			return;
		}
		// An existing entry for the key is kept rather than replaced, though the lookup also marks
		// it as recently used.
		if (getBytesFromLruCache(key) == null) {
			
			mLrucache.put(key, value);
		}
	}

	/**
	 * get bytes from mLruCache with url
	 */
	public byte[] getBytesFromLruCache(String key) {
		return mLrucache.get(key);
	}
}
