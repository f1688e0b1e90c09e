/*
 * Returns a new ARGB_8888 bitmap the size of the source, drawn by passing the source through a
 * BitmapShader into one rounded rectangle that covers the whole bitmap, so only the areas outside
 * the corner arcs of radius pixels stay undrawn.
 */
package com.dorsario.wyyf.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class ImageUtil {

	/**
	 * 把图片的四角切成半径为 pixels 的圆角
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, float pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP));
		new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(),
				bitmap.getHeight()), pixels, pixels, paint);
		return output;
	}
}
