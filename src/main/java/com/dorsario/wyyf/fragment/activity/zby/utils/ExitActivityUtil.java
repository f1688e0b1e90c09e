/*
 * Process-wide registry created lazily on the first getInstance call. Screens register with
 * addActivity, and exit finishes every registered one in registration order, then empties the list
 * so a repeated exit does nothing.
 */
package com.dorsario.wyyf.fragment.activity.zby.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的activity,退出程序时全部关闭
 */
public class ExitActivityUtil {
	private static ExitActivityUtil instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static ExitActivityUtil getInstance() {
		if (instance == null) {
			instance = new ExitActivityUtil();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
