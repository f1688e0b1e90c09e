/*
 * Formats and parses date-time text with one fixed pattern, building a new SimpleDateFormat per
 * call so no formatter instance is shared between threads.
 */
package com.dorsario.wyyf.fragment.activity.zby.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date-time text in the backend's format, e.g. "2015-06-01 10:00:00".
 */
public class DateTimeUtils {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static String now2StrDateTime() {
		return new SimpleDateFormat(FORMAT).format(new Date());
	}

	/** 格式不对时返回null */
	public static Date strDateTime2Date(String str) {
		// This overload returns null instead of throwing ParseException, and it ignores any text
		// after the pattern.
		return new SimpleDateFormat(FORMAT).parse(str, new ParsePosition(0));
	}
}
