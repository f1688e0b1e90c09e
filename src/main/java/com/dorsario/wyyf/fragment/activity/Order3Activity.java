/*
 * Runs a second booking form with the same fields, date handling, login check and addApply request
 * as Order2Activity, but with no photos and a fixed deposit of 100 instead of a computed total.
 * Submitting sends only the JSON string. On success the reply's order number and the entered phone
 * are kept in fields, and diolog later reads them to open Pay2Activity with an amount of ￥100.00.
 * The "price" extra is read but does not change what is sent or shown.
 */
package com.dorsario.wyyf.fragment.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.ActivityUtil;
import com.dorsario.wyyf.model.UserInfo;
import com.dorsario.wyyf.utils.DatePickDialogUtil;
import com.dorsario.wyyf.utils.Utils;
import com.google.gson.Gson;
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

/**
 * 其他预约
 */
@ContentView(R.layout.activity_order)
public class Order3Activity extends Activity {

	@ViewInject(R.id.title)
	private TextView txt_title;
	@ViewInject(R.id.go_back)
	private ImageView go_back;

	@ViewInject(R.id.order_name)
	private EditText ordername;
	@ViewInject(R.id.order_phone)
	private EditText orderphone;
	@ViewInject(R.id.order_adress)
	private EditText orderadress;
	@ViewInject(R.id.order_time)
	private EditText ordertime;
	@ViewInject(R.id.orser_dj)
	private TextView orser_dj;
	@ViewInject(R.id.order_btn)
	private Button orderbtn;
	@ViewInject(R.id.order_price)
	private EditText orderprice;
	/**
	 * Today's date as yyyy年MM月dd日; it fills the date field and seeds the picker.
	 */
	private String initDateTime;

	private String type;
	private String id;
	private String price;
	/**
	 * oderNo and phone are shared between orderTask's network callback and diolog, which runs
	 * later on a button press.
	 */
	private String oderNo;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any injected view is used.
		ViewUtils.inject(this);

		String title = getIntent().getStringExtra("name");
		txt_title.setText(title);
		go_back.setVisibility(View.VISIBLE);
		id = getIntent().getStringExtra("id");
		price = getIntent().getStringExtra("price");
		type = getIntent().getStringExtra("type");
		initDate();
		// Replaces the price label with fixed deposit text; the "price" extra is never displayed
		// here.
		orser_dj.setText("预付定金为100元");
		
	    orderprice.addTextChangedListener(new TextWatcher() {  
	          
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
	            try { 
	            	
	                 Integer m = Integer.parseInt(s+"");
	                 Integer pirce = Integer.parseInt(price);
	            } catch (NumberFormatException e) {  
	                e.printStackTrace();  
	            }  
	        }  
	    });  
	}

	private void initDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		initDateTime = formatter.format(curDate);
		ordertime.setText(initDateTime);
	}

	@OnClick(R.id.order_time)
	private void showtime(View v) {
		DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(this,
				initDateTime);
		dateTimePicKDialog.dateTimePicKDialog(ordertime);
	}

	/**
	 * The button id differs from Order2Activity's because this activity uses a different layout.
	 */
	@OnClick(R.id.orderbtn_time)
	private void showbtntime(View v) {
		DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(this,
				initDateTime);
		dateTimePicKDialog.dateTimePicKDialog(ordertime);
	}

	// 返回
	@OnClick(R.id.go_back)
	public void goBack(View v) {
		finish();
	}

	// 预约
	@OnClick(R.id.order_btn)
	public void btnOrder(View v) {
		orderTask();
	}

	/** 预约 **/
	private void orderTask() {
		// 获取是否登录
		SharedPreferences sf = getSharedPreferences("wyyf_loginInfo", MODE_PRIVATE);
		// No stored "userInfo" means not logged in: the login screen opens and nothing is sent.
		String userInfo = sf.getString("userInfo", null);
		if (userInfo == null) {
			// 未登录,直接跳转到登录页面
			ActivityUtil.next(this, LoginActivity.class);
		} else {
			// 判断网络是否可用
			if (!Utils.checkNetwork(this)) {
				Toast.makeText(this, "当前网络不可用!", Toast.LENGTH_SHORT).show();
				return;
			}
			RequestParams params = new RequestParams();
			JSONObject json = new JSONObject();
			// 姓名
			String name = ordername.getText().toString().trim();
			// 电话
			phone = orderphone.getText().toString().trim();
			// 时间
			String time = ordertime.getText().toString().trim();
			// Turns yyyy年MM月dd日 into yyyy-MM-dd; on a parse failure an empty date is sent.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			SimpleDateFormat sdfh = new SimpleDateFormat("yyyy-MM-dd");
			String nowTime2 = "";
			try {
				nowTime2 = sdfh.format(sdf.parse(time));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 地址
			String adress = orderadress.getText().toString().trim();
			// 面积
			String area = orderprice.getText().toString().trim();
			// Area is still required even though it does not affect the amount.
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(name)
					|| TextUtils.isEmpty(adress) || TextUtils.isEmpty(area)) {
				Toast.makeText(this, "请填入完整信息!", Toast.LENGTH_SHORT).show();
				return;
			}

			// A Gson failure on userInfo skips loginflag and the keys after it, but the request
			// still goes out.
			try {
				json.put("bf_st_name", name);
				json.put("bf_st_tell", phone);
				json.put("bf_dt_time", nowTime2);
				json.put("bf_st_address", adress);
				json.put("bf_st_area", area);
				// The amount is always the string "100", whatever area is entered.
				json.put("price", "100");
				Gson gson = new Gson();
				json.put("loginflag",
						gson.fromJson(userInfo, UserInfo.class).getLoginflag());

				json.put("bf_st_receiveid", id);
				json.put("bf_st_type", type);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			params.put("json", json.toString());
			// Unlike Order2Activity, no file parts are added; the body holds only the json field.
			HttpUtil.post("https://www.order-service.example/services/addApply", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] result) {
							try {
								JSONObject json = new JSONObject(new String(
										result));
								boolean isSuccess = json.getBoolean("success");
								String msg = json.getString("msg");
								// Stored before the success check; it is "" when the reply has no
								// orderNo.
								oderNo = json.optString("orderNo");
								if (isSuccess) {
									diolog();
								} else {
									Toast.makeText(Order3Activity.this, msg, Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							// Every HTTP failure shows the same string resource.
							Toast.makeText(Order3Activity.this,
									R.string.load_dialog_fwf, Toast.LENGTH_SHORT).show();
						}
					});

		}
	}

	/**
	 * Shows the success dialog; its button opens Pay2Activity with a fixed ￥100.00, the phone and
	 * the order number, then finishes this form so back does not return to it.
	 */
	private void diolog() {
		new AlertDialog.Builder(this)
				.setIcon(getResources().getDrawable(R.drawable.ico))
				.setMessage("恭喜,您已预约成功!请预付定金100元！")
				.setPositiveButton("确认支付",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(Order3Activity.this,
										Pay2Activity.class);
								intent.putExtra("price", "￥100.00");
								intent.putExtra("body", "apply");
								intent.putExtra("phone", phone);
								intent.putExtra("order", oderNo);
								startActivity(intent);
								finish();
							}
						}).show();

	}
}
