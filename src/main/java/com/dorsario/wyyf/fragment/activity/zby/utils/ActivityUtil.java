/*
 * Two static shortcuts for navigation: start a target activity with an empty intent, or finish the
 * given one.
 */
package com.dorsario.wyyf.fragment.activity.zby.utils;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtil {

	/** 跳转到下一个界面,不带参数 */
	public static void next(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	/** 返回上一个界面 */
	public static void goBack(Activity activity) {
		activity.finish();
	}
}
