/*
 * Static helpers: network availability is handed to CommonUtil.checkNetState, and the status bar
 * height is read as the top edge of the decor view's visible display frame.
 */
package com.dorsario.wyyf.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

public class Utils {

	/**
	 * 检测网络是否可用
	 */
	public static boolean checkNetwork(Context context) {
		return CommonUtil.checkNetState(context);
	}

	/**
	 * 状态栏高度：窗口可见区域的上边界
	 */
	public static int getStatusHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}
}
