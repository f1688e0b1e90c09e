// Stand-in for xUtils 2 RequestParams: form fields sent by HttpUtils.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds text fields only; xUtils' headers, files and query parameters are absent.
 */
public class RequestParams {
	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	/** UTF-8 application/x-www-form-urlencoded 形式: a=1&b=2 */
	public String getQueryString() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (String[] param : bodyParams) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(param[0], "UTF-8")).append('=').append(URLEncoder.encode(param[1], "UTF-8"));
		}
		return sb.toString();
	}
}
