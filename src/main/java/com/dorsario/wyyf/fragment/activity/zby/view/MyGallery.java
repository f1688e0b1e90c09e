/*
 * Subclass of Gallery that only adds the two-argument constructor that layout inflation needs; it
 * changes no behaviour.
 */
package com.dorsario.wyyf.fragment.activity.zby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 大图浏览用的Gallery,在布局goods_image_explore_activity里使用
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
