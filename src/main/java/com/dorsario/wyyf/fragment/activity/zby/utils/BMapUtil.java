/*
 * Reads a photo's EXIF orientation as degrees and rotates a bitmap by an angle; passing the first
 * result to the second turns a photo upright.
 */
package com.dorsario.wyyf.fragment.activity.zby.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class BMapUtil {

	/** 读取照片EXIF里的旋转角度 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag reads as ORIENTATION_NORMAL, and flipped or transposed orientations
			// match no case, so both give 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/** 旋转图片 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// For 90 or 270 degrees the result swaps width and height, e.g. 400×300 becomes 300×400;
		// the final true enables filtering.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
