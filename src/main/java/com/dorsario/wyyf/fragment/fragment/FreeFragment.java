/*
 * A form for booking a free house inspection. onCreateView binds the annotated views and click
 * handlers, stamps today's date for the picker, shows the notes and asks the server for today's
 * free-inspection figure. Two different clicks open the same date picker. The submit button runs
 * reservationTask, which checks the network and the required fields, converts the date, sends the
 * form as one JSON parameter and, on success, shows a dialog whose button closes the host
 * activity.
 */
package com.dorsario.wyyf.fragment.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.utils.CommonUtil;
import com.dorsario.wyyf.utils.DatePickDialogUtil;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeFragment extends Fragment {
	/*
	 * 备注
	 */
	@ViewInject(R.id.zhuyi)
	private TextView zhuyi;
	/*
	 * 名字
	 */
	@ViewInject(R.id.insp_name)
	EditText inspName;
	/*
	 * 电话
	 */
	@ViewInject(R.id.insp_phone)
	EditText inspPhone;
	/*
	 * 时间
	 */
	@ViewInject(R.id.insp_edittime)
	EditText inspTime;
	/*
	 * 入住人数
	 */
	@ViewInject(R.id.insp_users)
	EditText inspUsers;
	/*
	 * 地址
	 */
	@ViewInject(R.id.insp_houses)
	EditText inspAddress;
	/*
	 * 面积
	 */
	@ViewInject(R.id.insp_floorarea)
	EditText inspArea;

	/**
	 * Created in onCreateView after numTask has started. Only the booking request uses it.
	 */
	private MyHintProgress progress;

	/**
	 * Set in onAttach, before onCreateView. It serves as the context for toasts, dialogs and the
	 * date picker.
	 */
	private Activity activity;
	@ViewInject(R.id.textView1)
	private TextView textView1;
	@ViewInject(R.id.dj)
	private TextView dj;
	/**
	 * Today's date in the same "yyyy年MM月dd日" pattern that reservationTask parses back. It is the
	 * picker's starting value.
	 */
	private String initDateTime;
	boolean isSwitch = false;

	/**
	 * ACTION_DIAL only fills in the dialer; the user still has to place the call.
	 */
	@OnClick(R.id.bohao)
	public void bohao(View v) {
		String phoneNumber = "400-000-0000";
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ phoneNumber));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.inspector_free, container, false);
		// Binds every @ViewInject field and @OnClick method to the inflated view. The fields stay
		// null until this runs, so it must come before dj and zhuyi are touched.
		ViewUtils.inject(this, mView);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		Date curDate = new Date(System.currentTimeMillis());
		initDateTime = formatter.format(curDate);
		dj.setVisibility(View.GONE);
		
		String notice1="1.精装房只接受金牌验房";
		String notice2="2.验房时请带上户型图";
		String notice3="3.通过“我要验房”APP分享给小伙伴有米奇币哟。";
		// Html.fromHtml turns each <br> into a line break, giving a heading line followed by three
		// numbered notes.
		zhuyi.setText(Html.fromHtml("备注："+"<br>"+notice1+
				"<br>"+notice2+
				"<br>"+notice3));
		
		// Starts while the view is being built. The reply fills textView1 later, after
		// onCreateView has returned.
		numTask();
		progress = new MyHintProgress();// 进度条
		return mView;
	}

	/*
	 * 
	 * 今日免费验房显示进度
	 */
	private void numTask() {
		// Sends a POST with no parameters. On success the "mfyf" string goes into textView1;
		// otherwise the server's msg is shown as a toast.
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://api.example/services/getNum", null,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(activity, "访问服务器失败！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							boolean success = object.getBoolean("success");
							String msg = object.getString("msg");
							if (success) {
								textView1.setText(object.getString("mfyf"));
							} else {
								Toast.makeText(activity, msg,
										Toast.LENGTH_SHORT).show();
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
		this.activity = activity;
	}

	/**
	 * Both this handler and showtime open the same picker, starting from initDateTime and writing
	 * the chosen date into inspTime.
	 */
	@OnClick(R.id.insp_edittime)
	public void time(View v) {
		DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(activity,
				initDateTime);
		dateTimePicKDialog.dateTimePicKDialog(inspTime);
	}

	@OnClick(R.id.insp_time)
	private void showtime(View view) {
		DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(activity,
				initDateTime);
		dateTimePicKDialog.dateTimePicKDialog(inspTime);
	}

	/*
	 * 提交
	 */
	@OnClick(R.id.insp_order)
	public void insp_order(View view) {
		FreeFragment.this.reservationTask(activity);
	}

	private void reservationTask(final Context context) {
		// With no network, nothing is read from the form and nothing is sent.
		if (!CommonUtil.checkNetState(activity)) {
			Toast.makeText(activity, "当前网络不可用!", Toast.LENGTH_SHORT).show();
		} else {
			String name = inspName.getText().toString().trim();
			String phone = inspPhone.getText().toString().trim();
			String time = inspTime.getText().toString();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			SimpleDateFormat sdfh = new SimpleDateFormat("yyyy-MM-dd");
			String nowTime2 = "";
			try {
				// Parsing with the picker's pattern and formatting as yyyy-MM-dd turns
				// year年month月day日 into year-month-day. If the text does not match, the exception
				// is printed and nowTime2 stays empty and is sent that way.
				nowTime2 = sdfh.format(sdf.parse(time));
			} catch (Exception e) {
				e.printStackTrace();
			}

			String users = inspUsers.getText().toString();

			String address = inspAddress.getText().toString().trim();
			String area = inspArea.getText().toString();

			// Name, phone, address and area are required. The date and the number of occupants are
			// sent even when blank.
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(name)
					|| TextUtils.isEmpty(address) || TextUtils.isEmpty(area)) {
				Toast.makeText(context, "请填入完整信息!", Toast.LENGTH_SHORT).show();
			} else {
				RequestParams params = new RequestParams();
				JSONObject json = new JSONObject();
				try {
					json.put("bf_st_name", name);
					json.put("bf_st_tell", phone);
					json.put("bf_dt_time", nowTime2);
					json.put("bf_st_address", address);
					// bf_st_type is fixed at 2 for this form.
					json.put("bf_st_type", 2);
					json.put("bf_st_area", area);
					json.put("bf_st_housnum", users);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The form travels as one "json" parameter on a GET.
				params.put("json", json.toString());
				/*
				 * 预约方法
				 */
				HttpUtil.get("https://api.example/services/addApply", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onStart() {
								progress.initProgress(activity);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								try {
									JSONObject json = new JSONObject(new String(
											responseBody));
									boolean isSuccess = json
											.getBoolean("success");
									String msg = json.getString("msg");
									if (isSuccess) {
										// The OK button finishes the activity passed in as
										// context, which is the host from onAttach, so the form
										// closes after a successful booking.
										new AlertDialog.Builder(activity)
												.setIcon(
														getResources()
																.getDrawable(
																		R.drawable.ico))
												.setMessage(
														"恭喜你成功申请免费验房，我们会在24小时内和你联系，请注意接听电话。")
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
										// When the server refuses, its msg is shown and the form
										// stays filled in for another try.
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
								Toast.makeText(activity,
										R.string.load_dialog_fwf,
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFinish() {
								super.onFinish();
								// onFinish follows both outcomes, so the progress opened in
								// onStart is dismissed once per submit.
								if (progress != null) {
									progress.dismiss();
								}
							}

						});
			}
		}
	}
}
