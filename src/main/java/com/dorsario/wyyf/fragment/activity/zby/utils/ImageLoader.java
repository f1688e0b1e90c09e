/*
 * Shows a remote image in an ImageView, either from the file cache alone or through an
 * asynchronous loader. The view's tag is used to drop results for URLs the view no longer wants.
 */
package com.dorsario.wyyf.fragment.activity.zby.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dorsario.wyyf.utils.AsyncBitmapLoader;

/**
 * 列表里异步显示网络图片,由AsyncBitmapLoader先查文件缓存再下载
 */
public class ImageLoader {
	private AsyncBitmapLoader loader;
	private ImageFileCache fileCache = new ImageFileCache();

	public ImageLoader(Context context) {
		loader = new AsyncBitmapLoader(context);
	}

	/**
	 * isLoadOnlyFromCache为true时(列表快速滑动中)只取缓存,不下载
	 */
	public void DisplayImage(final String url, ImageView imageView, boolean isLoadOnlyFromCache) {
		// 行被复用后,只显示该ImageView最后请求的url的图片
		imageView.setTag(url);
		if (isLoadOnlyFromCache) {
			Bitmap bitmap = fileCache.getImage(url);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			// On a cache miss nothing is requested, and the view keeps whatever bitmap it showed
			// before.
			return;
		}
		loader.loadBitmap(imageView, url, new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void onSuccess(Object control, Bitmap result) {
				ImageView view = (ImageView) control;
				// The tag is checked at callback time, so if the row was reused for another URL
				// meanwhile, this late result is ignored.
				if (result != null && url.equals(view.getTag())) {
					view.setImageBitmap(result);
				}
			}
		});
	}
}
