/*
 * Registers a new account from a phone number, a password typed twice and a verification code. The
 * code button posts the phone to Constant.getPhoneCode() and starts a 60-second TimeCount that
 * locks the button and counts down on its label. The register button checks the form and posts
 * username, password, telcode and two fixed type values to Constant.getReigstUrl(). A success
 * reply shows a toast and closes the screen.
 */
package com.dorsario.wyyf.fragment.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_regist)
public class RegistActivity extends BaseActivity {

	@ViewInject(R.id.icon)
	private ImageView icon;
	private MyHintProgress progress;
	/**
	 * Created once in onCreate and started after each code request; restarting it begins a fresh
	 * 60-second run.
	 */
	private TimeCount time;

	@ViewInject(R.id.regist_phone)
	private EditText registPhone;

	@ViewInject(R.id.regist_pwd)
	private EditText registPwd;

	@ViewInject(R.id.regist_qrpwd)
	private EditText registQrpwd;

	@ViewInject(R.id.regist_yzm)
	private EditText registYzm;

	@ViewInject(R.id.regist_btn_yzm)
	private Button registBtn;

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
		title.setText(R.string.mine_register);
		go_back.setVisibility(View.VISIBLE);

		// 60 000 ms in 1 000 ms steps, so the label counts down about once a second from roughly
		// 60.
		time = new TimeCount(60000, 1000);
		registBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code request needs the phone. `&` evaluates both sides, and it is blocked
				// only when both password fields are empty; one filled field is enough to send it.
				if (TextUtils.isEmpty(registPhone.getText().toString())) {
					showToast("电话号码不能为空!");
				} else if (registPwd.getText().toString().trim().isEmpty()
						& registQrpwd.getText().toString().trim().isEmpty()) {
					showToast("请输入密码");
				} else {
					RequestParams params = new RequestParams();
					params.put("phone", registPhone.getText().toString());
					// Both callbacks are empty, so the countdown starts whatever the code request
					// returns.
					HttpUtil.post(Constant.getPhoneCode(), params,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {

								}
							});
					time.start();
				}

			}
		});
	}

	@OnClick(R.id.reigst)
	public void reigst(View v) {
		registTask();
	}

	/**
	 * 
	 *注册
	 */
	private void registTask() {
		// checkNetwork comes from BaseActivity, and when it fails nothing is sent.
		if (!checkNetwork()) {
			showToast("加载失败，网络出现异常!");
			return;
		} else {
			String phone = registPhone.getText().toString().trim();
			String pwd = registPwd.getText().toString().trim();
			String qrPwd = registQrpwd.getText().toString().trim();
			String yzm = registYzm.getText().toString().trim();

			// All four fields are required after trimming.
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)
					|| TextUtils.isEmpty(qrPwd) || TextUtils.isEmpty(yzm)) {
				showToast("请输入信息!!");
			} else {

				// The two passwords must match exactly after trimming; "abc" against "abc "
				// passes, since both are trimmed first.
				if (!pwd.equals(qrPwd)) {
					showToast("两次输入的密码不一致，请重新输入!");
				} else {
					RequestParams params = new RequestParams();
					JSONObject json = new JSONObject();
					try {
						json.put("username", phone);
						json.put("password", pwd);
						json.put("telcode", yzm);
						// Both type values are fixed at "1" for every registration sent from this
						// screen.
						json.put("ae_st_type", "1");
						json.put("type", "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					params.put("json", json.toString());

					HttpUtil.post(Constant.getReigstUrl(), params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onStart() {
									progress.initProgress(RegistActivity.this);
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									// There is no onFinish override, so each callback dismisses
									// the hint itself.
									progress.dismiss();
									try {
										JSONObject json = new JSONObject(
												new String(responseBody));
										boolean isSuccess = json
												.getBoolean("success");
										String msg = json.getString("msg");
										// A refusal shows the server's msg, e.g. 帐号已存在 or 验证码错误.
										if (isSuccess) {
											// Success uses a fixed message, while refusals show
											// the server's msg.
											showToast("注册成功");
											RegistActivity.this.finish();
										} else {
											showToast(msg);
										}
									} catch (JSONException e) {
										// A body that is not the expected JSON is only logged; the
										// hint is already gone and no message is shown.
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									progress.dismiss();
									// Any transport or HTTP failure shows the same fixed failure
									// text.
									showToast("注册失败!");
								}
							});
				}
			}
		}
	}

	/**
	 * Drives the code button as a countdown. Each tick disables it, swaps in the sending drawable
	 * and writes the whole seconds left, so 45 300 ms shows "45秒后可重新发送". onFinish restores the
	 * normal drawable and label and makes the button clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			registBtn.setText("重新获取验证码");
			// Clickability comes back only when the full countdown ends.
			registBtn.setClickable(true);
			registBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_yzm));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			registBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_yzm_fs));
			registBtn.setClickable(false);
			registBtn.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		}
	}

}
