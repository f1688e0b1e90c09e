/*
 * Binds a phone number and password to the account given by the uid and type extras by posting
 * them to bindingTel. On success it builds a UserInfo from the top-level loginflag and the first
 * record of the result array, saves it as JSON under "userInfo" in "wyyf_loginInfo", and closes. A
 * refusal or a failure only shows a toast and leaves the form open.
 */
package com.dorsario.wyyf.fragment.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.model.UserInfo;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ViewUtils.inject in onCreate applies this layout and the view and click bindings.
 */
@ContentView(R.layout.activity_regist2)
public class Regist2Activity extends BaseActivity {

	private MyHintProgress progress;
	
	/**
	 * Both come from the launching Intent and are sent unchanged with the phone and password.
	 */
	private String uid;
	private String type;
	/**
	 * The same preferences file that Pay2Activity.submitTask reads. The editor is created once in
	 * onCreate and committed only after a successful bind.
	 */
	private SharedPreferences MyPreferences = null;
	private SharedPreferences.Editor editor = null;

	@ViewInject(R.id.regist_phone)
	private EditText registPhone;

	@ViewInject(R.id.regist_pwd)
	private EditText registPwd;

	@ViewInject(R.id.title)
	private TextView title;

	@OnClick(R.id.go_back)
	public void goback(View v) {
		finish();
	}

	@ViewInject(R.id.go_back)
	private ImageView go_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		progress = new MyHintProgress();
		title.setText("绑定");
		go_back.setVisibility(View.VISIBLE);
		
		//接收回调返回信息
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		type = intent.getStringExtra("type");
		
		MyPreferences = this.getSharedPreferences("wyyf_loginInfo",
				Context.MODE_PRIVATE);
		editor = MyPreferences.edit();
	}

	/**
	 * Bound to the R.id.reigst button by injection.
	 */
	@OnClick(R.id.reigst)
	public void reigst(View v) {
		registTask();
	}

	/**
	 *绑定手机号
	 */
	private void registTask() {
		// checkNetwork comes from BaseActivity, and when it fails no request is made.
		if (!checkNetwork()) {
			showToast("加载失败，网络出现异常!");
			return;
		} else {
			String phone = registPhone.getText().toString().trim();
			String pwd = registPwd.getText().toString().trim();

			// Both fields are trimmed first, so input made only of spaces counts as empty.
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)) {
				showToast("请输入信息!!");
			} else {
				RequestParams params = new RequestParams();
				JSONObject json = new JSONObject();
				try {
					json.put("username", phone);
					json.put("password", pwd);
					json.put("uid", uid);
					json.put("type", type);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The whole JSONObject travels as one "json" form field.
				params.put("json", json.toString());

				HttpUtil.post("https://api.homeservice.example/services/bindingTel",
						params, new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								progress.initProgress(Regist2Activity.this);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								// There is no onFinish override, so each callback dismisses the
								// hint itself.
								progress.dismiss();
								try {
									JSONObject json = new JSONObject(
											new String(responseBody));
									// getBoolean, getString and getJSONArray throw JSONException
									// when a key is missing, which leads to the catch below.
									boolean isSuccess = json
											.getBoolean("success");
									String msg = json.getString("msg");
									if (isSuccess) {
										showToast(msg);
										// 创建会话成功,存入本地
										UserInfo userInfo = new UserInfo();
										// loginflag is read from the top level, while the profile
										// fields come from result[0].
										String loginflag = json
												.getString("loginflag");
										userInfo.setLoginflag(loginflag);
										JSONArray re = json
												.getJSONArray("result");
										JSONObject jsonObject = re
												.getJSONObject(0);
										userInfo.setLoginState(jsonObject
												.getString("ae_st_lockstate"));
										userInfo.setUserId(jsonObject
												.getString("ae_st_id"));
										// optString(key, null) is null only when the key is
										// absent, so a missing field is stored as "" and not left
										// unset.
										if (jsonObject.optString("ae_st_tell", null) != null) {
											userInfo.setAe_st_tell(jsonObject
													.getString("ae_st_tell"));
										} else {
											userInfo.setAe_st_tell("");
										}
										if (jsonObject.optString("ag_st_url", null) != null) {
											userInfo.setAg_st_url(jsonObject
													.getString("ag_st_url"));
										} else {
											userInfo.setAg_st_url("");
										}
										if (jsonObject.optString("ae_st_name", null) != null) {
											userInfo.setAe_st_name(jsonObject
													.getString("ae_st_name"));
										} else {
											userInfo.setAe_st_name("");
										}
										if (jsonObject.optString("ae_st_intro", null) != null) {
											userInfo.setAe_st_intro(jsonObject
													.getString("ae_st_intro"));
										} else {
											userInfo.setAe_st_intro("");
										}
										// The ae_st_shshi value fills the address field.
										if (jsonObject.optString("ae_st_shshi", null) != null) {
											userInfo.setAe_st_address(jsonObject
													.getString("ae_st_shshi"));
										} else {
											userInfo.setAe_st_address("");
										}
										if (jsonObject.optString("ae_nm_age", null) != null) {
											userInfo.setAe_nm_age(jsonObject
													.getString("ae_nm_age"));
										} else {
											userInfo.setAe_nm_age("");
										}
										if (jsonObject.optString("ae_st_sex", null) != null) {
											userInfo.setAe_st_sex(jsonObject
													.getString("ae_st_sex"));
										} else {
											userInfo.setAe_st_sex("");
										}

										// 保存用户信息
										Gson gson = new Gson();
										String uInfoJson = gson
												.toJson(userInfo);
										// commit writes synchronously, so the entry is in place
										// before this screen finishes.
										editor.putString("userInfo", uInfoJson);
										editor.commit();
										Regist2Activity.this.finish();
									} else {
										// The server refused, so its msg is shown and the form
										// stays open for another try.
										showToast(msg);
									}
								} catch (JSONException e) {
									// A missing required field or a non-JSON body ends here, and
									// the user sees "此功能未开通".
									e.printStackTrace();
									showToast("此功能未开通");
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								// Transport or HTTP failure shows the generic load-failure string.
								progress.dismiss();
								showToast(getString(R.string.load_dialog_fwf));
							}
						});
			}
		}
	}

}
