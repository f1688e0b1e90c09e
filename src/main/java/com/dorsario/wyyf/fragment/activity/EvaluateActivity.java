/*
 * Lets a logged-in user give three star scores and a comment to the record named by the workerId
 * extra, then posts that rating. onCreate keeps the extra and opens the wyyf_loginInfo
 * preferences. Each press of send re-reads the stored user into the useringo field and checks
 * network, login and form. Only then does it call comment, which reads that field for the
 * loginflag. A successful reply is shown in a dialog whose confirm button closes the screen.
 */
package com.dorsario.wyyf.fragment.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.JsonUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.StringUtil;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ViewUtils.inject in onCreate applies this layout as well as the annotated views, which is why
 * there is no setContentView call.
 */
@ContentView(R.layout.activity_evaluate)
public class EvaluateActivity extends BaseActivity{
	public static final String TAG = "EvaluateActivity";
	@ViewInject(R.id.go_back)
	private ImageView go_back;

	@ViewInject(R.id.title)
	private TextView title;
	
	@ViewInject(R.id.evaluate_score1)
	private RatingBar bar;//服务态度
	
	@ViewInject(R.id.evaluate_score2)
	private RatingBar bar2;//作品质量
	
	@ViewInject(R.id.evaluate_score3)
	private RatingBar bar3;//诚信经营
	
	@ViewInject(R.id.evaluate_edit)
	private EditText comment;

	private MyHintProgress progress;
	
	/**
	 * Sent as be_st_jbgid; null if the extra is missing.
	 */
	private String workerId;

	/**
	 * Set by publish on every click and read by comment, so comment relies on publish having just
	 * run.
	 */
	UserInfo useringo;																
	/**
	 * Assigned in onCreate; publish reads it, so clicks can only be handled after onCreate.
	 */
	private SharedPreferences MyPreferences = null;
 	@OnClick(R.id.evaluate_btn_send)
	public void publish(View view) {
		String userInfoJson = MyPreferences.getString("userInfo", "");
		Gson gson = new Gson();
		// Gson yields null for the empty default string, and the check below reports that as
		// missing user info.
		useringo = gson.fromJson(userInfoJson, UserInfo.class);
		
		// Checks run in order: network, stored loginflag, then the form. The first failure picks
		// the toast.
		if (checkNetwork()) {
			if (useringo != null && StringUtil.isNotBlank(useringo.getLoginflag())) {
				if (checkInfo()) {
					comment();
				}else{
					showToast("评价内容不能为空");
				}
			}else{
				showToast("未获取到用户信息");
			}
			
		}else{
			showToast("网络出现异常");
		}
	}
 	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		workerId = getIntent().getStringExtra("workerId");
		MyPreferences = getSharedPreferences("wyyf_loginInfo",MODE_PRIVATE);
		title.setText(getString(R.string.shop_pj));
		go_back.setVisibility(View.VISIBLE); 
		progress = new MyHintProgress();
	}
	
	@OnClick(R.id.go_back)
	public void goback(View view){
		
	  finish();	
	}

	//评价
	private void comment(){
		RequestParams params = new RequestParams();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("be_st_jbgid", workerId);
			map.put("be_st_content", comment.getText().toString());
			// Stars are truncated, so 4.5 is sent as 4.
			map.put("be_nm_manner", String.valueOf((int)bar.getRating()));
			map.put("be_nm_quality", String.valueOf((int)bar2.getRating()));
			map.put("be_nm_integrity", String.valueOf((int)bar3.getRating()));
			map.put("isshopassess", "0");
			map.put("loginflag", useringo.getLoginflag());
			String jsons = JsonUtil.setJosn(map).toString();
			params.put("json", jsons);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Posts to the same endpoint with the same fields as DesignItemActivity's rating,
		// including isshopassess set to "0".
		HttpUtil.post(Constant.goodsEval(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if(!CommonUtil.checkNetState(EvaluateActivity.this)){
					showToast("请检查网络是否已连接");
					// This return only leaves onStart; it does not cancel the request, which goes
					// ahead without a progress dialog.
					return;
				}else{
					progress.initProgress(EvaluateActivity.this);
				}
				
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					// Decoded with the handler's reported charset.
					onSuccessGetInfo(new String(arg2,getCharset()));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			@Override                            
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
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


	private void onSuccessGetInfo(String response) {
		if (response == null || "".equals(response)) {
			showToast("评价失败");
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(response);
			String success = jsonObject.get("success").toString();
			String msg = jsonObject.get("msg").toString();
			// Compared as text, so a boolean true or the string "true" both succeed. A missing
			// success or msg key throws JSONException, which is only logged.
			if (success != null && success.equals("true")) {
				new AlertDialog.Builder(this)
				.setMessage(msg )
				.setPositiveButton("确定", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						finish();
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
	
	public Boolean checkInfo() {
		int bar_num = ((int)bar.getRating());
		int bar_num2 = ((int)bar2.getRating());
		
		int bar_num3 = ((int)bar3.getRating());
		
		// Ratings are truncated first, so a 0.5-star bar counts as 0 and blocks posting. Only the
		// exact empty comment is rejected.
		if ("".equals(comment.getText().toString()) || bar_num <=0 || bar_num2<=0 || bar_num3<=0) {
			return false; //评价内容或评分为空时不发表
		}
		return true;
	}
	
	
	
}
