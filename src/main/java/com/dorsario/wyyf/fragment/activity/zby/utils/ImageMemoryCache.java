/*
 * Keeps decoded bitmaps in memory keyed by URL, evicting the least recently used once their byte
 * total passes the budget.
 */
package com.dorsario.wyyf.fragment.activity.zby.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存,占应用可用内存的1/4,超出时先丢弃最久未用的图片
 */
public class ImageMemoryCache {
	private LruCache<String, Bitmap> cache;

	public ImageMemoryCache(Context context) {
		int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// getMemoryClass is in megabytes, so a class of 64 gives 64×1024×1024/4 = 16,777,216
		// bytes; sizeOf must return bytes to match that unit.
		cache = new LruCache<String, Bitmap>(1024 * 1024 * memClass / 4) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public Bitmap getBitmapFromCache(String url) {
		return cache.get(url);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
