/*
 * Reports whether the active network is connected. getActiveNetworkInfo returns null when no
 * network is active, which counts as not connected; the call needs the network-state permission.
 */
package com.dorsario.wyyf.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonUtil {

	/**
	 * 检测网络是否已连接
	 */
	public static boolean checkNetState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
