/*
 * Runs a payment screen that reads the order number, body, price and phone from the launching
 * Intent, shows the price, and turns a tap on one of three payment rows into a charge request
 * tagged with channel code "1", "2" or "3". A usable charge body is handed to the app's
 * WXPayEntryActivity, started for a result. The pay_result that comes back is turned into a
 * message for showMsg. On success, a multi-choice dialog offers two free services, and confirming
 * it sends one addApply request per checked service, using the saved loginflag and the order
 * phone. The choices, chsBool and sb fields carry the dialog state between its listeners.
 */
package com.dorsario.wyyf.fragment.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.JsonUtil;
import com.dorsario.wyyf.model.UserInfo;
import com.dorsario.wyyf.utils.CommonUtil;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

@ContentView(R.layout.activity_pay)
public class Pay2Activity extends Activity implements View.OnClickListener {
	/**
	 * Shown in the charge request's onStart and dismissed in its onFinish.
	 */
	private MyHintProgress progress;
	/**
	 * orderNo and body go into the charge request, phone goes into addApply as bf_st_tell, and
	 * price is only displayed.
	 */
	private String orderNo;
	private String body;
	private String price;
	private String phone;

	@ViewInject(R.id.pay_money)
	private TextView pay_money;

	@ViewInject(R.id.title)
	private TextView title;
	/**
	 * Bound to the back arrow by ViewUtils.inject, not by a listener set in code.
	 */
	@OnClick(R.id.go_back)
	public void goBack(View v) {
		finish();
	}
	@ViewInject(R.id.go_back)
	private ImageView go_back;

	@ViewInject(R.id.pay_alipay)
	private LinearLayout alipay;

	@ViewInject(R.id.pay_wechat)
	private LinearLayout wechat;

	@ViewInject(R.id.pay_cupcards)
	private LinearLayout cupcards;

	/**
	 * Lets onActivityResult tell the payment screen's return apart from any other result.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;

	private static final String URL = "http://api.homeservice.example/services/charge";
	/**
	 * Order matters: confirming with only choices[0] checked applies type "9", and with only
	 * choices[1] checked applies type "12".
	 */
	private String[] choices = { "免费监理", "免费检测甲醛" };// 设置多选数据
	/**
	 * Parallel to choices and updated in place by the dialog listener, so the first item starts
	 * checked.
	 */
	private boolean[] chsBool = { true, false };// 设置默认选项
	private StringBuilder sb = new StringBuilder();
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any injected view is used, or title, pay_money and the rows are still
		// null.
		ViewUtils.inject(this);

		title.setText("支    付");
		go_back.setVisibility(View.VISIBLE);
		progress = new MyHintProgress();
		// getStringExtra yields null for a missing extra, and that null is then put into the
		// request map as is.
		orderNo = this.getIntent().getStringExtra("order");
		body = this.getIntent().getStringExtra("body");
		price = this.getIntent().getStringExtra("price");
		phone = this.getIntent().getStringExtra("phone");
		pay_money.setText(price);

		// The activity is the listener for all three rows, and onClick tells them apart by view
		// id.
		alipay.setOnClickListener(this);
		wechat.setOnClickListener(this);
		cupcards.setOnClickListener(this);
	}

	/**
	 * Sends orderNo, body, the channel code and a fixed isIos "1" as one JSON string in the "json"
	 * form field to Constant.getCharge().
	 */
	private void getCharge(String type) {

		RequestParams params = new RequestParams();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderNo", orderNo);
			map.put("body", body);
			map.put("type", type);
			map.put("isIos", "1");
			String jsons = JsonUtil.setJosn(map).toString();
			params.put("json", jsons);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.post(Constant.getCharge(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// The network check only chooses between a toast and the progress hint;
						// nothing here stops the request.
						if (!CommonUtil.checkNetState(Pay2Activity.this)) {
							Toast.makeText(Pay2Activity.this, "请检查网络是否已连接",
									Toast.LENGTH_LONG).show();
						} else {
							progress.initProgress(Pay2Activity.this);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String data = new String(responseBody,
									this.getCharset());
							// A body that is empty or the literal text "null" counts as no charge.
							if (!data.equals("null") && !"".equals(data)) {
								Intent intent = new Intent();
								String packageName = getPackageName();
								// An explicit component built from this app's own package name, so
								// only that activity receives the charge under the Ping++ charge
								// extra key.
								ComponentName componentName = new ComponentName(
										packageName, packageName
												+ ".wxapi.WXPayEntryActivity");
								intent.setComponent(componentName);
								intent.putExtra(
										"com.pingplusplus.android.PaymentActivity.CHARGE",
										data);
								// The outcome comes back through onActivityResult with
								// REQUEST_CODE_PAYMENT.
								startActivityForResult(intent,
										REQUEST_CODE_PAYMENT);
							} else {
								Toast.makeText(Pay2Activity.this, "获取支付数据失败！",
										Toast.LENGTH_SHORT).show();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(Pay2Activity.this,
								R.string.load_dialog_fwf, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish follows both onSuccess and onFailure, so the hint is closed on
						// either path.
						progress.dismiss();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		alipay.setOnClickListener(this);
		wechat.setOnClickListener(this);
		cupcards.setOnClickListener(this);

		// 支付页面返回处理
		if (requestCode == REQUEST_CODE_PAYMENT) {
			// Only RESULT_OK is read; any other result code shows nothing.
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				String msg = "";
				/* 处理返回值
				 * "success" - payment succeed
				 * "fail"    - payment failed
				 * "cancel"  - user canceld
				 * "invalid" - payment plugin not installed
				 */
				if (result.equalsIgnoreCase("success")) {
					// A pay_result outside these four leaves msg as "", which showMsg treats as a
					// non-success title and shows in the plain dialog.
					msg = "支付成功！";
				} else if (result.equalsIgnoreCase("fail")) {
					msg = "支付失败！";
				} else if (result.equalsIgnoreCase("cancel")) {
					msg = "用户取消了支付";
				} else if (result.equalsIgnoreCase("invalid")) {
					msg = "未安装支付插件";
				}
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
				showMsg(msg, errorMsg, extraMsg);
			}
		}
	}

	/**
	 * Joins the title with each non-empty detail line, so ("支付失败！", "x", "") becomes "支付失败！\nx".
	 * Only the exact success title opens the service picker, and the joined text appears only in
	 * the plain dialog.
	 */
	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (null != msg1 && msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (null != msg2 && msg2.length() != 0) {
			str += "\n" + msg2;
		}
		if (title.equals("支付成功！")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMultiChoiceItems(choices, chsBool,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {
							// Keeps chsBool in step with the checkboxes, so the confirm handler
							// reads what the user left checked.
							chsBool[which] = isChecked;
						}
					});
			builder.setTitle("提示");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Appends the checked labels in choices order. With both checked, sb holds the
					// two labels run together, which matches neither single label, so the last
					// branch sends type "9" and then "12".
					for (int i = 0; i < chsBool.length; i++) {
						if (chsBool[i] == true) {
							sb.append(choices[i]);
						}
					}
					String selected = sb.toString();
					// With nothing checked the toast appears, yet finish below still closes the
					// screen.
					if (selected.isEmpty()) {
						Toast.makeText(Pay2Activity.this, "请选择", Toast.LENGTH_SHORT)
								.show();
					} else if (selected.equals(choices[0])) {
						type = "9";
						submitTask(type);
					} else if (selected.equals(choices[1])) {
						type = "12";
						submitTask(type);
					} else {
						type = "9";
						submitTask(type);
						type = "12";
						submitTask(type);
					}
					// Closes on every confirm path; the addApply posts are already sent
					// asynchronously.
					Pay2Activity.this.finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Pay2Activity.this.finish();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(str);
			builder.setTitle("提示");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the dialog closes, so the user stays on the screen and can pick a
					// payment row again.
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();

		}

	}

	/**
	 * Reads the userInfo JSON saved under "wyyf_loginInfo", which Regist2Activity writes after
	 * binding. It then posts loginflag, the order phone and applyType to addApply, so a saved
	 * login is expected when this runs.
	 */
	protected void submitTask(String applyType) {
		RequestParams params = new RequestParams();
		Gson gson = new Gson();
		Map<String, String> map = new HashMap<String, String>();
		SharedPreferences sp = getSharedPreferences("wyyf_loginInfo",
				Context.MODE_PRIVATE);
		String userInfo = sp.getString("userInfo", null);
		UserInfo uInfo = gson.fromJson(userInfo, UserInfo.class);
		map.put("loginflag", uInfo.getLoginflag());
		map.put("bf_st_tell",phone);
		map.put("bf_st_type", applyType);
		try {
			String jsons = JsonUtil.setJosn(map).toString();
			params.put("json", jsons);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.post("https://api.homeservice.example/services/addApply", params,
				new AsyncHttpResponseHandler() {

					// The reply body is ignored; the user only hears back when the request fails.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(Pay2Activity.this,
								R.string.load_dialog_fwf, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Row ids map to channel codes: pay_alipay is "1", pay_wechat is "2" and pay_cupcards is
		// "3".
		if (v.getId() == R.id.pay_alipay) {
			getCharge("1");
		} else if (v.getId() == R.id.pay_wechat) {
			getCharge("2");
		} else if (v.getId() == R.id.pay_cupcards) {
			getCharge("3");
		}
	}

}
