// Stand-in for xUtils 2 BitmapUtils: display(view, url) through the app's AsyncBitmapLoader
// (cache or background download), set on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dorsario.wyyf.utils.AsyncBitmapLoader;

public class BitmapUtils {
	private final Context context;
	private final AsyncBitmapLoader loader;

	public BitmapUtils(Context context) {
		this.context = context;
		loader = new AsyncBitmapLoader(context);
	}

	/** ImageView设为图片,其他控件设为背景 */
	public void display(View container, String uri) {
		loader.loadBitmap(container, uri, new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void onSuccess(Object control, Bitmap result) {
				// A null bitmap is dropped; unlike xUtils, there is no load-failed image or
				// callback.
				if (result == null) {
					return;
				}
				if (control instanceof ImageView) {
					((ImageView) control).setImageBitmap(result);
				} else {
					((View) control).setBackgroundDrawable(new BitmapDrawable(context.getResources(), result));
				}
			}
		});
	}
}
