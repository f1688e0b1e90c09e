/*
 * Books a free check from a name, phone, address and time typed by the user. The air_order click
 * runs reservationTask, which requires only the phone. It sends the four fields as one JSON
 * parameter to the reservation endpoint and, on success, shows a dialog whose button closes the
 * host activity.
 */
package com.dorsario.wyyf.fragment.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.utils.CommonUtil;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.dorsario.wyyf.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeInspectionFragment extends Fragment {
	/*
	 * 姓名
	 */
	@ViewInject(R.id.air_name)
	private EditText airName;
	/*
	 * 电话
	 */
	@ViewInject(R.id.air_phone)
	private EditText airPhone;
	/*
	 * 住址
	 */
	@ViewInject(R.id.air_address)
	private EditText airAddress;
	/*
	 * 时间
	 */
	@ViewInject(R.id.air_time)
	private EditText airTime;

	/**
	 * Set in onAttach before any click can run. It serves as the context for the request, toasts
	 * and the dialog.
	 */
	private Activity activity;

	/**
	 * Created in onCreateView, shown in onStart and dismissed in each of onSuccess and onFailure.
	 */
	private MyHintProgress progress;// 进度条

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.air_free, container, false);
		// Fills the @ViewInject fields and binds btnOrder. The EditTexts stay null until this
		// runs.
		ViewUtils.inject(this, mView);
		progress = new MyHintProgress();
		return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@OnClick(R.id.air_order)
	public void btnOrder(View view) {
		reservationTask(activity);
	}

	/*
	 * 预约查询接口
	 */
	private void reservationTask(final Context context) {
		if (!Utils.checkNetwork(context)) {
			Toast.makeText(context, "当前网络不可用!", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			String phone = airPhone.getText().toString().trim();
			String name = airName.getText().toString().trim();
			String address = airAddress.getText().toString().trim();
			String time = airTime.getText().toString();

			// Only the phone is required; a blank name, address or time is sent as an empty
			// string.
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(context, "电话号码不能为空!", Toast.LENGTH_SHORT)
						.show();
			} else {
				JSONObject json = new JSONObject();

				try {
					json.put("bf_st_tell", phone);
					json.put("bf_st_name", name);
					json.put("bf_st_address", address);
					// The time is sent exactly as typed, with no reformatting.
					json.put("bf_dt_time", time);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("json", json.toString());
				HttpUtil.get(Constant.getReservation(), params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								// A second network check as the request starts. When it fails,
								// only the warning appears and no progress is shown.
								if (!CommonUtil.checkNetState(activity)) {
									Toast.makeText(activity, "请检查网络是否已连接",
											Toast.LENGTH_LONG).show();
								} else {
									progress.initProgress(activity);
								}
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								// Dismissed before parsing, so the indicator goes away even when
								// the body is not valid JSON.
								progress.dismiss();
								try {
									JSONObject json = new JSONObject(new String(
											responseBody));
									boolean isSuccess = json
											.getBoolean("success");
									String msg = json.getString("msg");
									if (isSuccess) {
										// OK finishes the activity passed in as context, which is
										// the host, closing the form after a successful booking.
										new AlertDialog.Builder(activity)
												.setMessage(
														"恭喜你，你已成功预约免费监测，工作人员稍后将电话联系你，请注意接听电话。")
												.setPositiveButton(
														"确定",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface arg0,
																	int arg1) {

																((Activity) context)
																		.finish();

															}
														}).show();

									} else {
										// When the server refuses, its msg is shown and the
										// entered fields are kept.
										Toast.makeText(context, msg,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								progress.dismiss();
								Toast.makeText(context,
										R.string.load_dialog_fwf,
										Toast.LENGTH_SHORT).show();
							}
						});
			}
		}
	}
}
