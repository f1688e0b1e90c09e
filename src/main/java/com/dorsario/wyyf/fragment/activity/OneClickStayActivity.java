/*
 * Collects a name, phone, address and date for a reservation and sends them to the server in one
 * request. ContentView and ViewUtils.inject set the layout and bind the views and the OnClick
 * handlers, so the button and date field need no listeners set here. The date field starts as
 * today and is changed through a date-pick dialog; the gain button runs reservationTask, which
 * validates, sends and reports the server's message.
 */
package com.dorsario.wyyf.fragment.activity;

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
import com.dorsario.wyyf.popupwindow.SharePopupwindow;
import com.dorsario.wyyf.utils.CommonUtil;
import com.dorsario.wyyf.utils.DatePickDialogUtil;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_oneclickstay)
public class OneClickStayActivity extends BaseActivity {
	@ViewInject(R.id.go_back)
	private ImageView go_back;
	@ViewInject(R.id.one_name)
	private EditText onename;
	@ViewInject(R.id.one_phone)
	private EditText onePhone;
	@ViewInject(R.id.one_address)
	private EditText oneaddress;
	@ViewInject(R.id.one_captcha)
	private EditText onecaptcha;
	@ViewInject(R.id.one_gain)
	private Button onegain;
	@ViewInject(R.id.one_time)
	private EditText onetime;
	@ViewInject(R.id.title)
	private TextView title;
	/**
	 * Today's date as first shown, reused as the starting value of the date picker.
	 */
	private String initDateTime;
	@ViewInject(R.id.share)
	private ImageView share;
	private MyHintProgress progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No setContentView call is needed: the ContentView annotation supplies the layout during
		// inject.
		ViewUtils.inject(this);
		progress = new MyHintProgress();
		title.setText(R.string.home_oneclick);
		go_back.setVisibility(View.VISIBLE);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SharePopupwindow sharePopWindow = new SharePopupwindow(
						OneClickStayActivity.this);
				sharePopWindow.showPopupWindow(share);
			}
		});
		initDate();

	}

	private void initDate() {
		// The year, month and day pattern with Chinese unit characters is what the date field
		// shows and what is sent unchanged as bf_dt_time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		initDateTime = formatter.format(curDate);
		onetime.setText(initDateTime);
	}

	/**
	 * Opens the picker seeded with initDateTime and passes onetime as the field the dialog helper
	 * fills with the chosen date.
	 */
	@OnClick(R.id.one_time)
	private void showtime(View view) {
		DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(this,
				initDateTime);
		dateTimePicKDialog.dateTimePicKDialog(onetime);
	}

	@OnClick(R.id.go_back)
	public void goback(View view) {
		finish();
	}

	@OnClick(R.id.one_gain)
	public void showOrder(View view) {
		reservationTask();
	}

	/**
	 * Only the phone is required; name and address may be empty. Values are sent as a JSON string
	 * in the json parameter of a GET request, with bf_st_type fixed to the number 1.
	 */
	private void reservationTask() {
		if (!checkNetwork()) {
			showToast("当前网络不可用!");
			return;
		}
		RequestParams params = new RequestParams();
		String name = onename.getText().toString().trim();
		String phone = onePhone.getText().toString().trim();
		String time = onetime.getText().toString().trim();
		String address = oneaddress.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showToast("电话号码不能为空!");
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("bf_st_name", name);
			json.put("bf_st_tell", phone);
			json.put("bf_dt_time", time);
			json.put("bf_st_address", address);
			json.put("bf_st_type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("json", json.toString());
		HttpUtil.get(Constant.getReservation(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {

						if (!CommonUtil.checkNetState(OneClickStayActivity.this)) {
							showToast("请检查网络是否已连接");

						} else {
							progress.initProgress(OneClickStayActivity.this);
						}

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// Dismissed first so the hint disappears whether the body parses or not.
						// The server's msg is shown in both outcomes, and only success closes the
						// screen.
						progress.dismiss();
						try {
							JSONObject json = new JSONObject(new String(arg2));
							boolean issuccess = json.getBoolean("success");
							String msg = json.getString("msg");
							if (issuccess) {
								showToast(msg);
								finish();
							} else {
								showToast(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// Any HTTP or transport failure shows the generic load-failure string.
						progress.dismiss();
						showToast(getString(R.string.load_dialog_fwf));
					}

				});
	}

}
