package com.selbetor.doctorvip.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide memory cache of bitmaps keyed by file path, limited to an eighth of the heap.
 */
public class ImageCache {

	private static ImageCache instance;
	private LruCache<String, Bitmap> cache;

	private ImageCache() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * A null key or bitmap (an image that failed to decode) is ignored. Returns the bitmap put.
	 */
	public Bitmap put(String key, Bitmap value) {
		if (key == null || value == null) {
			return value;
		}
		cache.put(key, value);
		return value;
	}

	public Bitmap get(String key) {
		if (key == null) {
			return null;
		}
		return cache.get(key);
	}
}
