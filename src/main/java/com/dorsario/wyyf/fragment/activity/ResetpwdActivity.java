/*
 * Lets the user set a new password after entering it twice. The confirm button compares the two
 * fields. If they match, it posts a JSON payload to the server holding the new password plus the
 * "phone" and "yzm" extras from the launching Intent. The response handler shows a progress
 * indicator from onStart until onFinish. A reply whose success flag is true closes the screen, any
 * other reply toasts the server's msg, and a network failure shows a string resource.
 */
package com.dorsario.wyyf.fragment.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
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

/**
 * 重设密码
 */
public class ResetpwdActivity extends BaseActivity {
	/** 返回 */
	@ViewInject(R.id.go_back)
	private ImageView go_back;
	/** 标题 */
	@ViewInject(R.id.title)
	private TextView title;
	/** 密码 */
	@ViewInject(R.id.reset_pwd)
	private EditText reset_pwd;
	/** 第二次输入密码 */
	@ViewInject(R.id.reset_pwd2)
	private EditText reset_pwd2;
	/** 确定更改 */
	@ViewInject(R.id.reset_qued)
	private Button reset_qued;
	/**进度条  */
	private MyHintProgress progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset);
		// Runs after setContentView so every @ViewInject field is bound before title, go_back and
		// reset_qued are used below; without it those fields stay null.
		ViewUtils.inject(this);
		progress = new MyHintProgress();
		title.setText("重置密码");
		go_back.setVisibility(View.VISIBLE);
		go_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ResetpwdActivity.this.finish();
			}
		});
		reset_qued.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = reset_pwd.getText().toString();
				String pwd2 = reset_pwd2.getText().toString();
				// Only equality is tested, so two empty fields count as a match and an empty
				// password is sent.
				if(!pwd.equals(pwd2)){
					Toast.makeText(ResetpwdActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
					return;
				}else{
					RequestParams params = new RequestParams();
					JSONObject json = new JSONObject();
					try {
						// getStringExtra returns null when the launching Intent lacks "phone" or
						// "yzm", so those keys depend on the caller supplying both extras.
						json.put("username", getIntent().getStringExtra("phone"));
						json.put("password", pwd);
						json.put("telcode", getIntent().getStringExtra("yzm"));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// The whole payload travels as one form field named "json" whose value is the
					// serialized object, e.g. {"username":…,"password":…,"telcode":…}.
					params.put("json", json.toString());
					HttpUtil.post("https://www.server.example/services/updatePassword", params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onStart() {
									// The progress object is created once in onCreate, shown here
									// when the request starts and dismissed in onFinish.
									progress.initProgress(ResetpwdActivity.this);
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									String jsons = new String(responseBody);
									Log.i("获取成功", jsons);
									try {
										JSONObject json = new JSONObject(jsons);
										boolean suc = json
												.getBoolean("success");
										// Both "success" and "msg" must be present: a reply
										// lacking either throws JSONException, which is only
										// printed, so neither toast appears and the screen stays
										// open.
										String msg = json.getString("msg");
										if(suc){
											ResetpwdActivity.this.showToast("重置密码成功！");
											finish();
										} else {
											ResetpwdActivity.this.showToast(msg);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFinish() {
									// In this library onFinish follows both onSuccess and
									// onFailure, so the indicator is dismissed on every outcome.
									super.onFinish();
									if (progress != null) {
										progress.dismiss();
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									ResetpwdActivity.this
											.showToast(getString(R.string.load_dialog_fwf));
								}
							});
				}		
			}
		});
	}

}
