// Stand-in for xUtils 2 HttpException: a failed HttpUtils request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String detail, Throwable cause) {
		super(detail, cause);
	}
}
