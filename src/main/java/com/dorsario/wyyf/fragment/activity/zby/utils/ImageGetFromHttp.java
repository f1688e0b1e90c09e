/*
 * Blocking download of one image URL into a Bitmap. Returns null on an I/O error, and also when
 * the bytes cannot be decoded, since decodeStream returns null then.
 */
package com.dorsario.wyyf.fragment.activity.zby.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageGetFromHttp {

	/** 同步下载图片,须在后台线程调用;失败返回null */
	public static Bitmap downloadBitmap(String url) {
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs after both return paths, so the stream is closed on success and failure alike.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
