/*
 * Disk cache for bitmaps. get builds a new instance per call over a named folder in the app cache
 * dir, put writes one PNG per key, and getAsBitmap decodes it back; both find the file through
 * newFile.
 */
package com.dorsario.wyyf.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的磁盘缓存：应用缓存目录下名为 cacheName 的目录，每个 key 一个文件
 */
public class ACache {

	private File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	public static ACache get(Context context, String cacheName) {
		return new ACache(new File(context.getCacheDir(), cacheName));
	}

	/**
	 * 没有缓存时返回 null
	 */
	public Bitmap getAsBitmap(String key) {
		File file = newFile(key);
		// decodeFile returns null for a file that is not a decodable image.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	// 先写临时文件再改名，读缓存的线程不会读到写了一半的图片
	public void put(String key, Bitmap value) {
		try {
			File part = new File(cacheDir, newFile(key).getName() + ".part");
			FileOutputStream out = new FileOutputStream(part);
			// PNG is lossless, so the quality value 100 is ignored and the cached image keeps
			// every pixel.
			value.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			part.renameTo(newFile(key));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// key 多为网址，含 / 等字符，故以其哈希值作文件名
	private File newFile(String key) {
		// E.g. key "a" maps to file "97"; negative hash codes give names with a leading minus.
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}
}
