/*
 * Shows the About screen. xUtils injects the layout and views, onCreate sets the title and sends
 * one POST for the about text, and the response's result string fills the aboutUs view. Two click
 * handlers either finish the screen or open the phone dialer with a fixed number. If the network
 * check fails, no request is sent and only a toast is shown.
 */
package com.dorsario.wyyf.fragment.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

	@ViewInject(R.id.go_back)
	private ImageView go_back;

	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.aboutUs)
	private TextView aboutUs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		title.setText("关于我们");
		aboutTask();
	}

	@OnClick(R.id.go_back)
	public void goback(View view) {
		finish();
	}

	@OnClick(R.id.bohao)
	public void bohao(View v) {
		String phoneNumber = "400-000-0000";
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call, so no call permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
		startActivity(intent);
	}

	private void aboutTask() {
		if (!checkNetwork()) {
			showToast(getString(R.string.load_dialog_fu));
			return;
		}
		HttpUtil.post(Constant.getAboutUsUrl(), new RequestParams(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							// The body is decoded with the platform default charset, whereas the
							// other screens here decode with getCharset.
							JSONObject json = new JSONObject(new String(arg2));
							// getString throws when msg is absent, so the response must carry msg
							// even on success; otherwise the catch block only logs and the text is
							// left unset.
							String msg = json.getString("msg");
							if (json.getBoolean("success")) {
								aboutUs.setText(json.getString("result"));
							} else {
								showToast(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						// Runs for error statuses and network failures; the about text is left as
						// it was.
						showToast(getString(R.string.load_dialog_fwf));
					}
				});
	}
}
