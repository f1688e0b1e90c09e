/*
 * Shows a record's name, icon and image and lets a logged-in user rate it with three star scores
 * and a text comment. onCreate reads the ae_id, bf_id and loginflag extras and at once runs
 * itemTask, which fetches the record and draws its pictures through the shared static bitmap
 * loader. Pressing send runs publish, which checks the network, the loginflag extra and the form
 * before comment posts the ratings. onSuccessGetInfo then shows the server's message, and the
 * screen closes once the user confirms it.
 */
package com.dorsario.wyyf.fragment.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.JsonUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.StringUtil;
import com.dorsario.wyyf.model.UserInfo;
import com.dorsario.wyyf.utils.AsyncBitmapLoader;
import com.dorsario.wyyf.utils.CommonUtil;
import com.dorsario.wyyf.utils.ImageUtil;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.dorsario.wyyf.view.RoundImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DesignItemActivity extends BaseActivity {

	@ViewInject(R.id.go_back)
	private ImageView go_back;

	@ViewInject(R.id.title)
	private TextView title;

	

	@ViewInject(R.id.design_score1)
	private RatingBar bar;// 服务态度

	@ViewInject(R.id.design_score2)
	private RatingBar bar2;// 作品质量

	@ViewInject(R.id.design_score3)
	private RatingBar bar3;// 诚信经营

	@ViewInject(R.id.design_edit)
	private EditText comment;

	@ViewInject(R.id.design_icon)
	RoundImageView design_icon;

	@ViewInject(R.id.design_name)
	private TextView design_name;

	@ViewInject(R.id.imageView1)
	private ImageView  imageView1;
	
	@ViewInject(R.id.imageView2)
	private ImageView  imageView2;
	
	@ViewInject(R.id.imageView3)
	private ImageView  imageView3;
	
	/**
	 * Sent as be_st_jbgid in the rating request. It is read from the intent once in onCreate and
	 * is null if the extra is absent.
	 */
	private String ae_id;
	/**
	 * Taken from the intent, not from the stored user. publish refuses to post while it is blank,
	 * and comment sends it unchanged.
	 */
	private String loginflag;
	private MyHintProgress progress;
	/**
	 * Static so the static img helper can reach it. It is only assigned in onCreate, so img must
	 * not run before an instance of this activity has been created.
	 */
	private static AsyncBitmapLoader asyncBitmapLoader;

	/**
	 * Sent as bf_st_id when itemTask requests the record.
	 */
	String bf_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_designitem);
		// Injection must follow setContentView so the annotated fields find their views; the title
		// and back-button calls below depend on it.
		ViewUtils.inject(this);
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(this);
		progress = new MyHintProgress();
		title.setText("设计");
		go_back.setVisibility(View.VISIBLE);

		ae_id = getIntent().getStringExtra("ae_id");
		bf_id = getIntent().getStringExtra("bf_id");
		loginflag = getIntent().getStringExtra("loginflag");
		// The record is loaded once, when the screen opens; nothing else in this class triggers a
		// reload.
		itemTask();
	}

	@OnClick(R.id.send)
	public void publish(View view) {

		// The checks run in order (network, then loginflag, then the form), and the first one that
		// fails picks the toast.
		if (checkNetwork()) {
			if (StringUtil.isNotBlank(loginflag)) {
				if (checkInfo()) {
					comment();
				} else {
					showToast("评价内容不能为空");
				}
			} else {
				showToast("未获取到用户信息");
			}

		} else {
			showToast("网络出现异常");
		}
	}

	/**
	 * Reads the stored user and posts its loginflag with bf_id to fetch the record, then fills the
	 * icon, the name and the first image view from the reply. A progress dialog is shown from
	 * onStart until onFinish.
	 */
	private void itemTask() {
		SharedPreferences MyPreferences;

		MyPreferences = getSharedPreferences("wyyf_loginInfo",
				MODE_PRIVATE);
		String userInfoJson = MyPreferences.getString("userInfo", "");
		Gson gson = new Gson();
		// Gson returns null for the empty default string, so a missing stored user stops at the
		// check below and nothing is requested.
		UserInfo useringo = gson.fromJson(userInfoJson, UserInfo.class);
		if (useringo == null) {
			showToast("请先登录");
			return;
		}

		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject();

		try {
			json.put("loginflag", useringo.getLoginflag());
			json.put("bf_st_id", bf_id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole JSON object travels as one form field named json.
		params.put("json", json.toString());

		HttpUtil.post("https://www.service-host.example/services/getMyServiceInfo",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {

						progress.initProgress(DesignItemActivity.this);
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						Toast.makeText(context, R.string.load_dialog_fwf,
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

						try {
							// Decoded with the platform default charset, unlike the rating reply,
							// which uses the handler's charset.
							JSONObject json = new JSONObject(new String(arg2));
							boolean isSuccess = json.getBoolean("success");
							String msg = json.getString("msg");
							if (isSuccess) {		
								// getJSONObject and getString throw JSONException when a key is
								// missing, so an incomplete reply lands in the catch. If only
								// images is missing, the icon and name have already been set by
								// then.
								JSONObject json2 = json.getJSONObject("tainfo");
								String ae_st_name = json2.getString("ae_st_name");
								String ag_st_url = json2.getString("ag_st_url");
								
								// The path from the reply is appended to the fixed host before
								// loading.
								img(design_icon,"http://www.service-host.example/"+ag_st_url);
								design_name.setText(ae_st_name);

								String bg_st_img1 = json2.getString("images");
								if(bg_st_img1!=null){
									// Only imageView1 is filled here; imageView2 and imageView3
									// keep what the layout gives them.
									img(imageView1,"http://www.service-host.example/"+bg_st_img1);
								}
							}

							else {
								Toast.makeText(context, msg, Toast.LENGTH_SHORT)
										.show();
							}

						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

					@Override
					public void onFinish() {
						// The library calls onFinish after either onSuccess or onFailure, so the
						// dialog opened in onStart is closed whichever way the request ends.
						super.onFinish();
						if (progress != null) {
							progress.dismiss();
						}
					}

				});
	}

	/**
	 * Builds the rating form from the three bars, the comment text and the intent's loginflag,
	 * then posts it; the reply goes to onSuccessGetInfo.
	 */
	private void comment() {
		RequestParams params = new RequestParams();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("be_st_jbgid", ae_id);
			map.put("be_st_content", comment.getText().toString());
			// Ratings are truncated to whole numbers, so 3.5 stars is sent as 3.
			map.put("be_nm_manner", String.valueOf((int) bar.getRating()));
			map.put("be_nm_quality", String.valueOf((int) bar2.getRating()));
			map.put("be_nm_integrity", String.valueOf((int) bar3.getRating()));
			map.put("isshopassess", "0");
			map.put("loginflag", loginflag);
			// If building the JSON throws, the catch only logs it, and the post below still goes
			// out without a json field.
			String jsons = JsonUtil.setJosn(map).toString();
			params.put("json", jsons);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.post(Constant.goodsEval(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// When offline this only shows a toast and does not cancel the request;
						// the progress dialog opens only while the network is up.
						if (!CommonUtil.checkNetState(DesignItemActivity.this)) {
							showToast("请检查网络是否已连接");

						} else {
							progress.initProgress(DesignItemActivity.this);
						}

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							// Decoded with the charset the handler reports rather than the
							// platform default.
							onSuccessGetInfo(new String(arg2, getCharset()));

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						showToast(getString(R.string.load_dialog_fwf));

					}

					

					@Override
					public void onFinish() {
						super.onFinish();
						if (progress != null) {
							progress.dismiss();
						}
					}

				});
	}

	/**
	 * A null or empty body counts as failure. Otherwise msg is shown in a dialog when success is
	 * true, and its confirm button closes the activity; for any other value, msg appears as a
	 * toast.
	 */
	private void onSuccessGetInfo(String response) {
		if (response == null || "".equals(response)) {
			showToast("评价失败");
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(response);
			String success = jsonObject.get("success").toString();
			String msg = jsonObject.get("msg").toString();
			// success is compared as text, so both a JSON boolean true and the string "true" pass.
			// get throws JSONException if either key is missing, and the catch only logs it.
			if (success != null && success.equals("true")) {
				new AlertDialog.Builder(this).setMessage(msg)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();

			} else {
				showToast(msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.go_back)
	public void goBack(View view) {

		finish();
	}

	/**
	 * Loads the bitmap at path into view asynchronously. A loaded bitmap is shown after
	 * ImageUtil.toRoundCorner, and a null result shows img_default. An exception while rounding
	 * leaves the view unchanged.
	 */
	public static void img(final ImageView view, String path) {
		asyncBitmapLoader.loadBitmap(view, path, new AsyncBitmapLoader.ImageCallBack() {

			@Override
			public void onSuccess(Object tag, Bitmap bitmap) {

				if (bitmap != null) {
					try {
						Bitmap toroundBitmap = ImageUtil.toRoundCorner(bitmap,
								50);
						view.setImageBitmap(toroundBitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					view.setImageResource(R.drawable.img_default);
				}

			}
		});

	}

	/**
	 * Returns false if any rating truncates below 1 (for example 0.5 becomes 0) or if the comment
	 * is exactly empty; whitespace-only text still passes.
	 */
	public Boolean checkInfo() {
		int bar_num = (int) bar.getRating();
		int bar_num2 = (int) bar2.getRating();

		int bar_num3 = (int) bar3.getRating();

		if ("".equals(comment.getText().toString()) || bar_num <= 0
				|| bar_num2 <= 0 || bar_num3 <= 0) {
			return false; // 评价内容或评分为空时不发表
		}
		return true;
	}
}
