/*
 * Sends a free-text feedback message for the logged-in user. The submit button runs feedBackTask,
 * which reads the stored user from wyyf_loginInfo and checks in turn for a network, a stored user
 * and non-empty text. It then posts the text with type 1 and the user's loginflag. On success it
 * shows a fixed confirmation dialog whose button leaves through ActivityUtil.goBack; otherwise the
 * server's message appears as a toast.
 */
package com.dorsario.wyyf.fragment.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.dorsario.wyyf.fragment.activity.zby.utils.ActivityUtil;
import com.dorsario.wyyf.model.UserInfo;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity{

	@ViewInject(R.id.go_back)
	private ImageView go_back;

	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.feedback_edit)
	private EditText feedBackEdit;

	@ViewInject(R.id.feedback_submit)
	private Button feedBackSubmit;

	/**
	 * Opened in onCreate and read on each submit, so a user stored after this screen opened is
	 * still picked up.
	 */
	private SharedPreferences MyPreferences = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		title.setText(R.string.mine_feedback);
		go_back.setVisibility(View.VISIBLE);

		MyPreferences = getSharedPreferences("wyyf_loginInfo",
				MODE_PRIVATE);
	}

	@OnClick(R.id.go_back)
	public void goback(View view) {
		finish();
	}

	@OnClick(R.id.feedback_submit)
	public void feedBack(View view) {

		feedBackTask();
	}

	private void feedBackTask() {
		String userInfoJson = MyPreferences.getString("userInfo", "");
		Gson gson = new Gson();
		// Gson returns null for the empty default string, so no stored user means useringo is
		// null.
		UserInfo useringo = gson.fromJson(userInfoJson, UserInfo.class);
		// The order decides which message appears: network first, then login, then empty text.
		if (!checkNetwork()) {
			showToast(getString(R.string.load_dialog_fu));
		} else if (useringo == null) {
			showToast("请先登录");
		} else {
			RequestParams params = new RequestParams();
			String content = feedBackEdit.getText().toString();
			// TextUtils.isEmpty rejects only null and "", so whitespace-only feedback is still
			// sent.
			if (TextUtils.isEmpty(content)) {
				showToast("返回信息为空！");
			} else {
				JSONObject json = new JSONObject();

				try {
					json.put("bk_st_type", "1");
					json.put("bk_st_content", content);
					json.put("loginflag", useringo.getLoginflag());
				} catch (JSONException e) {
				
					e.printStackTrace();
				}

				// The JSON object is sent as one form field named json.
				params.put("json", json.toString());

				HttpUtil.post(Constant.getFeedBackUrl(), params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {

								try {
									// Decoded with the platform default charset.
									JSONObject json = new JSONObject(
											new String(arg2));
									boolean isSuccess = json
											.getBoolean("success");
									// msg is read before success is checked, so a reply without
									// msg ends in the catch even when success is true, and no
									// dialog appears.
									String msg = json.getString("msg");
									if (isSuccess) {
										new AlertDialog.Builder(FeedbackActivity.this)
										.setMessage("提交成功，感谢您的反馈，赠送50米奇币，期待新版本米奇币商城上线，届时可兑换商品。")
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												ActivityUtil.goBack(FeedbackActivity. this);
											}
										})
										.show();
										
										
										
										
									} else {
										showToast(msg);
									}

								} catch (JSONException e) {
							
									e.printStackTrace();
								}

							}

							// No progress dialog is used for this request, so a failure only shows
							// the toast.
							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								showToast(getString(R.string.load_dialog_fwf));
						

							}
						});

			}
		}

	}

}
