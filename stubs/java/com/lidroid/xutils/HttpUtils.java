// Stand-in for xUtils 2 HttpUtils: HttpURLConnection request on a
// background thread, results on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** POST把参数作为表单体,GET把参数拼到url后 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		callBack.onStart();
		// Each request gets its own new thread with no timeouts set, where xUtils uses a shared
		// pool with default timeouts. Nothing is returned that could cancel the request.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String query = params == null ? "" : params.getQueryString();
					boolean post = method == HttpRequest.HttpMethod.POST;
					String target = post || query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
					HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
					conn.setRequestMethod(method.name());
					if (post) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(query.getBytes("UTF-8"));
						out.close();
					}
					int code = conn.getResponseCode();
					if (code >= 300) {
						fail(new HttpException(code + " " + conn.getResponseMessage(), null), callBack);
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;) {
						body.write(buffer, 0, n);
					}
					in.close();
					final ResponseInfo<String> info = new ResponseInfo<String>(body.toString("UTF-8"));
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (IOException e) {
					fail(new HttpException(e.toString(), e), callBack);
				}
			}
		}).start();
	}

	private void fail(final HttpException error, final RequestCallBack<String> callBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}
}
