/*
 * Shows the installed version name and, when its label is tapped, asks the server for the newest
 * version. The version in the JSON result is compared as a string with the installed versionName.
 * If they differ, the label shows both and a dialog offers to open the returned url through
 * ACTION_VIEW. versionName is read once in onCreate and shared with the response handler.
 */
package com.dorsario.wyyf.fragment.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
 * 版本更新：显示当前版本，点击检查服务器上的最新版本
 */
@ContentView(R.layout.activity_version)
public class VersionActivity extends BaseActivity {

	@ViewInject(R.id.go_back)
	private ImageView go_back;

	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.chek_newest_version)
	private TextView version;

	/**
	 * Set once in onCreate. If the package lookup fails it stays null, so the label reads null and
	 * no server version will equal it.
	 */
	private String versionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		title.setText("版本更新");
		try {
			// getPackageName refers to this app, so the lookup is expected to succeed; the catch
			// only logs.
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		version.setText("当前版本：" + versionName);
	}

	@OnClick(R.id.go_back)
	public void goback(View view) {
		finish();
	}

	@OnClick(R.id.chek_newest_version)
	public void check(View view) {
		if (!checkNetwork()) {
			showToast(getString(R.string.load_dialog_fu));
			return;
		}
		HttpUtil.post(Constant.getVersionUrl(), new RequestParams(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							JSONObject json = new JSONObject(new String(arg2));
							String msg = json.getString("msg");
							if (!json.getBoolean("success")) {
								showToast(msg);
								return;
							}
							// result must be an object holding version and url; a missing key
							// throws a JSONException that is only logged, leaving the label
							// unchanged.
							JSONObject result = json.getJSONObject("result");
							String newest = result.getString("version");
							final String url = result.getString("url");
							// The comparison is by exact string, so 1.2 against 1.2.0 counts as
							// different, and an older server version also triggers the download
							// prompt.
							if (newest.equals(versionName)) {
								version.setText("当前版本：" + versionName + "，已是最新版本");
								return;
							}
							version.setText("当前版本：" + versionName + "，最新版本：" + newest);
							// The negative button has no listener, so choosing cancel only closes
							// the dialog.
							new AlertDialog.Builder(VersionActivity.this)
									.setMessage("发现新版本" + newest + "，是否下载？")
									.setPositiveButton("下载", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// ACTION_VIEW with the server url leaves the download
											// to whichever app handles that link.
											startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
										}
									}).setNegativeButton("取消", null).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						showToast(getString(R.string.load_dialog_fwf));
					}
				});
	}
}
