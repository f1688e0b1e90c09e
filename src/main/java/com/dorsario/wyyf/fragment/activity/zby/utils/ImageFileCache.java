/*
 * Thin wrapper over an ACache folder named FileName in the app cache dir, keyed by image URL;
 * getImage returns null when nothing is stored for the URL.
 */
package com.dorsario.wyyf.fragment.activity.zby.utils;

import android.graphics.Bitmap;

import com.dorsario.wyyf.utils.ACache;
import com.dorsario.wyyf.utils.MyApplication;

/**
 * 图片文件缓存,与AsyncBitmapLoader共用同一个ACache目录,以url为键
 */
public class ImageFileCache {
	private ACache cache = ACache.get(MyApplication.mInstance, "FileName");

	public Bitmap getImage(String url) {
		return cache.getAsBitmap(url);
	}

	public void saveBitmap(Bitmap bitmap, String url) {
		cache.put(url, bitmap);
	}
}
