/*
 * Inflates the house_free layout and can book a free supervision visit for the stored phone number
 * by posting a JSON apply request. The request method checks the network and the phone first, then
 * posts with xUtils HttpUtils and shows a progress hint while the request runs. On success it
 * confirms in a dialog that closes the host activity; otherwise it toasts the server's message.
 * onAttach must run before the request, because the stored activity is used for the toasts, the
 * dialog and the progress hint.
 */
package com.dorsario.wyyf.fragment.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.utils.CommonUtil;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeSupervisionFragment extends Fragment {
	private Activity activity;
	private MyHintProgress progress;
	/**
	 * Phone number sent as bf_st_tell; while it is null the request is refused with a toast and
	 * nothing is posted.
	 */
	String phone;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.house_free, container, false);
		ViewUtils.inject(this, mView);
		progress = new MyHintProgress();
		return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	/**
	 * 免费监理业务
	 */
	private void supervisionTask(){
		if(!CommonUtil.checkNetState(activity)){
			Toast.makeText(activity, "当前网络不可用!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (phone == null) {
			Toast.makeText(activity, "请先在平台上消费", Toast.LENGTH_SHORT).show();
			return;
		}
		
		RequestParams params = new RequestParams();
		
		JSONObject json = new JSONObject();
		try {
			// Request type 9 and the phone go into one JSON object, which is posted as the single
			// form field named json.
			json.put("bf_st_type", 9);
			json.put("bf_st_tell", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		params.addBodyParameter("json", json.toString());
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.service.example/services/addApply", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				progress.initProgress(activity);
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progress != null) {
					progress.dismiss();
				}
				
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					
					// Both success and msg must be present; if either is missing, the
					// JSONException below skips the dialog and the toast and only logs.
					boolean isSuccess = json.getBoolean("success");
					String msg = json.getString("msg");
					
					if (isSuccess) {
						new AlertDialog.Builder(activity)
						.setMessage("恭喜您，您已成功预约免费监理，工作人员稍后将电话联系你，请注意接听电话。")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming the dialog finishes the host activity, which closes
								// this screen with it.
								activity.finish();
								
							}
						})
						.show();
					} else {
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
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
