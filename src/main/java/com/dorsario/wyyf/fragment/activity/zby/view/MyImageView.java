/*
 * An ImageView built in code with CENTER_INSIDE scaling: the image is centred and shrunk to fit
 * when larger, never enlarged.
 */
package com.dorsario.wyyf.fragment.activity.zby.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * 浏览大图用的ImageView。w、h是图片本身的宽高:图片最多按原尺寸居中显示,比视图大时按比例缩小。
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, int w, int h) {
		super(context);
		// 设置图片后ImageView按图片的w×h计算,所以只需设缩放方式
		setScaleType(ScaleType.CENTER_INSIDE);
	}
}
