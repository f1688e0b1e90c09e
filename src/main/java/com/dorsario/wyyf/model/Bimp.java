/*
 * Static, process-wide lists and a counter shared by every screen that touches them; they persist
 * until code clears them or the process ends.
 */
package com.dorsario.wyyf.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单中已选的图片：缩略图、文件路径（上传用）与已选数量
 */
public class Bimp {

	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();
	public static int max = 0;
}
