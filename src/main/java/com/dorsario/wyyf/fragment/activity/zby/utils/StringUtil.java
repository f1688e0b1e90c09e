/*
 * Two string checks: not blank after trimming, and digits only.
 */
package com.dorsario.wyyf.fragment.activity.zby.utils;

public class StringUtil {

	/** 不为null且去掉空白后不为空 */
	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}

	/** 是否全为数字 */
	public static boolean isNumber(String str) {
		// At least one digit is required, so "" is false, as are "-1" and "1.5"; a null argument
		// throws NullPointerException.
		return str.matches("[0-9]+");
	}
}
