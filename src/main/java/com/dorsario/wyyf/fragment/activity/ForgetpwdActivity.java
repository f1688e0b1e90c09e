/*
 * Lets a user reset a password by phone. One button asks the server to send a verification code,
 * and another sends the phone, the code and the new password. The code button starts TimeCount, a
 * 60-second countdown that keeps the button disabled and shows the seconds left until it can be
 * pressed again. The reset reply is parsed for success and msg: on success the screen closes,
 * otherwise msg is shown. A MyHintProgress dialog stays up from the reset request's start to its
 * finish.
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetpwdActivity extends BaseActivity {

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.go_back)
	private ImageView go_back;
	@ViewInject(R.id.forget_phone)
	private EditText forget_phone;
	@ViewInject(R.id.forget_btnyzm)
	private Button forget_btnyzm;
	@ViewInject(R.id.forget_yzm)
	private EditText forget_yzm;
	@ViewInject(R.id.forget_pwd)
	private EditText forget_pwd;
	@ViewInject(R.id.forget_pwd2)
	private EditText forget_pwd2;
	@ViewInject(R.id.forget_next)
	private Button forget_next;

	/* 等待框 */
	private MyHintProgress progress;
	/* 计数器 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		ViewUtils.inject(this);
		progress = new MyHintProgress();
		init();
	}

	private void init() {
		title.setText("找回密码");
		go_back.setVisibility(View.VISIBLE);
		go_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Counts 60000 ms in 1000 ms steps. onTick fires about once a second with the time left,
		// and onFinish makes the button usable again.
		time = new TimeCount(60000, 1000);

		forget_btnyzm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String user = forget_phone.getText().toString();
				// The code request needs the phone. Because of the single &, both sides are always
				// evaluated; it is refused only when both password fields are blank after trimming.
				if (TextUtils.isEmpty(user)) {
					showToast("电话号码不能为空!");
				} else if (forget_pwd.getText().toString().trim().isEmpty()
						& forget_pwd2.getText().toString().trim().isEmpty()) {
					showToast("请输入密码");
				} else {
					RequestParams params = new RequestParams();
					params.put("phone", user);
					// The code request's success reply is not read; only a failure shows a toast.
					HttpUtil.post(Constant.getPhoneCode(), params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int arg0,
										Header[] headers, byte[] arg2) {
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] arg2, Throwable error) {
									showToast(getString(R.string.load_dialog_fwf));
								}
							});
					// The countdown starts right after the request is sent, without waiting for a
					// reply, so the button stays locked even if the request later fails.
					time.start();
				}
			}
		});

		forget_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String user = forget_phone.getText().toString();
				String yzm = forget_yzm.getText().toString();
				String pwd1 = forget_pwd.getText().toString();
				String pwd2 = forget_pwd2.getText().toString();
				// All four fields must be non-empty and both passwords the same; pwd1 is sent as
				// the new password.
				if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd1)
						|| TextUtils.isEmpty(pwd2) || TextUtils.isEmpty(yzm)) {
					showToast("请填入完整信息");
				} else if (!pwd1.equals(pwd2)) {
					showToast("两次输入的密码不一致，请重新输入!");
				} else {
					RequestParams params = new RequestParams();
					// The three values travel together as one JSON string in the "json" form
					// parameter.
					JSONObject json = new JSONObject();
					try {
						json.put("username", user);
						json.put("password", pwd1);
						json.put("telcode", yzm);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					params.put("json", json.toString());
					HttpUtil.post("https://www.app-server.example/services/updatePassword", params, new AsyncHttpResponseHandler() {
								@Override
								public void onStart() {
									// The progress dialog opens when the request starts, and
									// onFinish below closes it.
									progress.initProgress(ForgetpwdActivity.this);
								}

								@Override
								public void onSuccess(int arg0,	Header[] headers, byte[] arg2) {
									JSONObject json;
									try {
										// The reply must hold a boolean success and a string msg.
										// If either is missing, the JSONException is only logged
										// and no toast appears.
										json = new JSONObject(new String(arg2));
										boolean isSuccess = json
												.getBoolean("success");
										String msg = json.getString("msg");
										if (isSuccess) {
											showToast("重置密码成功！");
											finish();
										} else {
											showToast(msg);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] arg2,
										Throwable arg3) {
									showToast(getString(R.string.load_dialog_fwf));
								}

								@Override
								public void onFinish() {
									// Runs after onSuccess or onFailure, so the dialog closes on
									// both paths.
									super.onFinish();
									if (progress != null) {
										progress.dismiss();
									}
								}
							});
				}
			}
		});
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * When the countdown ends, the button is clickable again with its normal background and a
		 * resend label.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			forget_btnyzm.setText("重新获取验证码");
			forget_btnyzm.setClickable(true);
			forget_btnyzm.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_yzm));
		}

		/**
		 * Integer division turns the milliseconds left into whole seconds; for example, 59400 /
		 * 1000 gives 59. Each tick also reapplies the disabled background and sets clickable to
		 * false.
		 */
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			forget_btnyzm.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_yzm_fs));
			forget_btnyzm.setClickable(false);
			forget_btnyzm.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		}
	}

}
