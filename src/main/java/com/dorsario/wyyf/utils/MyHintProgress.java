/*
 * Keeps at most one loading Dialog per instance. initProgress dismisses any dialog still held,
 * then builds a new one from the styled layout, starts the animation on its image and shows it.
 * dismiss drops the reference, so extra calls do nothing.
 */
package com.dorsario.wyyf.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;

import com.dorsario.wyyf.R;

/**
 * 加载中的提示框
 */
public class MyHintProgress {

	private Dialog dialog;

	/**
	 * 显示提示框；之前显示的那个先关掉
	 */
	public void initProgress(Context context) {
		dismiss();
		dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setContentView(R.layout.my_hint_progress);
		dialog.findViewById(R.id.progress_bkg_img).startAnimation(
				AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		dialog.show();
	}

	/**
	 * 关闭提示框，没有显示时什么也不做
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
