/*
 * A form screen for applying for the gold-tier house inspection. When its view is created it binds
 * the views, fills a notes block, fetches a rate figure from the server and watches the area field
 * to recompute the price. The dial button and the two time views open the phone dialer or a date
 * picker seeded with today's date. Submitting checks for a stored login and for network access,
 * reformats the chosen date, and posts the form as one JSON string. On success a dialog offers to
 * open the payment screen with the price and the returned order number. The field tatal links the
 * area watcher to both the request and the payment screen.
 */
package com.dorsario.wyyf.fragment.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.LoginActivity;
import com.dorsario.wyyf.fragment.activity.Pay2Activity;
import com.dorsario.wyyf.fragment.activity.zby.utils.ActivityUtil;
import com.dorsario.wyyf.model.UserInfo;
import com.dorsario.wyyf.utils.CommonUtil;
import com.dorsario.wyyf.utils.DatePickDialogUtil;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金牌验房
 */
public class ChargeFragment extends Fragment {
	/**
	 * Set in onAttach and used as the Context for toasts, dialogs, preferences and the date
	 * picker, including inside HTTP callbacks that run after the request returns.
	 */
	private Activity activity;
	/**
	 * 拨打客服电话
	 */
	@OnClick(R.id.bohao)
	public void bohao(View v) {
		String phoneNumber = "400-123-4567";
		// ACTION_DIAL only opens the dialer with the number filled in and does not place the call
		// itself.
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + phoneNumber));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Today's date in the "yyyy年MM月dd日" pattern, used as the picker's starting value;
	 * reservationTask parses inspTime with this same pattern.
	 */
	private String initDateTime;// 时间
	private MyHintProgress progress;
	@ViewInject(R.id.dj)
	private TextView dj;
	@ViewInject(R.id.zhuyi)// 备注
	private TextView zhuyi;
	@ViewInject(R.id.textView1)// 接盘率
	private TextView textView1;
	@ViewInject(R.id.insp_phone)// 电话
	private EditText inspPhone;
	@ViewInject(R.id.insp_name)// 名字
	private EditText inspName;
	@ViewInject(R.id.insp_edittime)// 时间
	private EditText inspTime;
	@ViewInject(R.id.insp_users)// 户型
	private EditText inspUsers;
	@ViewInject(R.id.insp_floorarea)// 面积
	private EditText inspArea;
	@ViewInject(R.id.insp_houses)// 地址
	private EditText inspAddress;
	boolean isSwitch = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.inspector_free, container,false);
		// Fills the @ViewInject fields and binds the @OnClick methods against mView; this must run
		// before zhuyi, inspArea or any click handler is used.
		ViewUtils.inject(this, mView);
		
		// 获取时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		Date curDate = new Date(System.currentTimeMillis());
        this.initDateTime = formatter.format(curDate);

        this.progress = new MyHintProgress();
        // 备注
        String note1 = "1.金牌验房2元/平方";
        String note2 = "2.验房时请带上户型图";
        String note3 = "3.通过“我要验房”APP分享给小伙伴有米奇币哟。";
        // Html.fromHtml turns each <br> into a line break, giving a heading followed by three
        // numbered notes.
        zhuyi.setText(Html.fromHtml("备注：<br>" + note1 + "<br>" + note2 + "<br>"
				+ note3));

		// 获取接盘率
		numTask();
		// 文本监听
		this.inspArea.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Integer num;
				// Example: typing "85" gives 85 * 2 = 170, shown as "170元", which matches the
				// per-square-metre rate in note1. Text that is not a whole number, such as "85.5"
				// or an emptied field, throws NumberFormatException, which is caught, so tatal and
				// dj keep their last valid values.
				try {
					// 面积
					num = Integer.parseInt(s.toString());
					tatal = num * 2;
					dj.setText(tatal + "元");

				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		return mView;
	}

	/**
	 * @method 获取接盘率
	 */
	private void numTask() {
		// Posts with no parameters. When success is true the "jpyf" string is shown in textView1;
		// otherwise the server's msg is toasted. Malformed JSON or a missing key ends in a logged
		// JSONException, and nothing is shown.
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.service-host.example/services/getNum", null,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(activity, R.string.load_dialog_fwf, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject object = new JSONObject(
									responseInfo.result);
							boolean success = object.getBoolean("success");
							String msg = object.getString("msg");
							if (success) {
								// 金牌验房接盘率
								textView1.setText(object.getString("jpyf"));
							} else {
								Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onCreateView runs after onAttach, so activity is already set when numTask and the click
		// handlers use it.
		this.activity = activity;
	}

	protected void dialog() {

	}

	/**
	 * 弹出滚轮日期选择器
	 */
	@OnClick(R.id.insp_edittime)
	public void time(View v) {
		// Each time the picker opens, it is built again from today's date and writes the chosen
		// date back into inspTime in the display pattern.
		DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(activity,initDateTime);
		dateTimePicKDialog.dateTimePicKDialog(inspTime);
	}

    /**
     * Bound to a different view id from time, but does the same work, so either view opens the
     * same picker.
     */
    @OnClick(R.id.insp_time)
	private void showtime (View view){
		DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(activity,initDateTime);
		dateTimePicKDialog.dateTimePicKDialog(inspTime);

	}


	// 当前用户总价
	int tatal;
	/**
	 * 提交申请
	 */
	@OnClick(R.id.insp_order)
	public void insp_order(View view) {
		// 申请
		reservationTask(activity);
	}

	/**
	 * @method 金牌验房申请
	 */
	private void reservationTask(final Context context) {
		// Login state is the "userInfo" JSON string stored in the "wyyf_loginInfo" preferences.
		// When it is absent, the login screen is opened and nothing is sent.
		SharedPreferences sf = activity.getSharedPreferences("wyyf_loginInfo", Context.MODE_PRIVATE);
		final String userInfo = sf.getString("userInfo", null);
		if (userInfo == null) {
			ActivityUtil.next(activity, LoginActivity.class);
		} else if (!CommonUtil.checkNetState(activity)) {
			Toast.makeText(activity, "当前网络不可用!", Toast.LENGTH_SHORT).show();
			return;
		} else {
			String name = inspName.getText().toString().trim();
			String phone = inspPhone.getText().toString().trim();
			String time = inspTime.getText().toString();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			SimpleDateFormat sdfh = new SimpleDateFormat("yyyy-MM-dd");
			String nowTime2 = "";
			try {
				// Converts the display form to dashes, for example "yyyy年MM月dd日" becomes
				// "yyyy-MM-dd". An empty or differently shaped time makes parse throw; the
				// exception is logged, and nowTime2 stays empty and is sent that way.
				nowTime2 = sdfh.format(sdf.parse(time));
			} catch (Exception e) {
				e.printStackTrace();
			}
			String users = inspUsers.getText().toString();
			String address = inspAddress.getText().toString().trim();
			String area = inspArea.getText().toString();
			// Only phone, name, address and area are required; the time and house-type fields may
			// be left blank.
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(name) || TextUtils.isEmpty(address) || TextUtils.isEmpty(area)) {
				Toast.makeText(context, "请填入完整信息!", Toast.LENGTH_SHORT).show();
				return;
			}
			RequestParams params = new RequestParams();
			JSONObject json = new JSONObject();
			try {
				json.put("bf_st_name", name);
				json.put("bf_st_tell", phone);
				json.put("bf_dt_time", nowTime2);
				json.put("bf_st_address", address);
				json.put("bf_st_type", 3);
				json.put("bf_st_area", area);
				// tatal is 0 if no whole-number area has been typed since the fragment was
				// created.
				json.put("price", tatal);
				json.put("bf_st_housnum", users);
				Gson gson = new Gson();
				// The stored user JSON is parsed only to take its loginflag, which the server
				// receives with the form.
				UserInfo userData = gson.fromJson(userInfo, UserInfo.class);
				json.put("loginflag", userData.getLoginflag());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Every field travels inside one body parameter named "json" that holds the serialized
			// object.
			params.addBodyParameter("json", json.toString());
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,
					"https://www.service-host.example/services/addApply", params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							// Shows the progress hint when the request starts; onSuccess and
							// onFailure each dismiss it.
							progress.initProgress(activity);
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							if (progress != null) {
								progress.dismiss();
							}
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								boolean isSuccess = json.getBoolean("success");
								String msg = json.getString("msg");
								// Held in a final local so the dialog's click listener can pass
								// the order number to the payment screen.
								final String oderNo = json.getString("orderNo");
								if (isSuccess) {
									new AlertDialog.Builder(activity)
											.setIcon(getResources().getDrawable(R.drawable.ico))
											.setMessage("恭喜你成功申请金牌验房，我们会在24小时内为您受理，请注意接听电话。")
											.setPositiveButton("支付",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															// 跳转相应界面
															Intent intent = new Intent(activity,Pay2Activity.class);
															// The price goes as a display string prefixed with
															// the yuan sign, for example "￥170".
															intent.putExtra("price", "￥" + tatal); // 传递单价值
															intent.putExtra("body", "apply"); // 传递订单描述
															intent.putExtra("order", oderNo); // 传递订单Id
															startActivity(intent);
															// Finishing the host activity after launching
															// payment means Back does not return to this
															// submitted form.
															activity.finish();
														}
													}).show();
								} else {
									Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (progress != null) {
								progress.dismiss();
							}
							Toast.makeText(activity, R.string.load_dialog_fwf, Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
}
