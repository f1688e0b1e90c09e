/*
 * Collects a review of one product, made of three star ratings and a text, and posts it to the
 * goodsEval service. The product id comes from the "goodId" intent extra. The login flag comes
 * from the UserInfo stored as JSON in the "wyyf_loginInfo" preferences. A tap on commit runs three
 * checks in order (network, login flag, content), and only when all of them pass does comment()
 * send the request. onSuccessGetInfo then reads the reply and either closes the screen on success
 * or shows the server's message.
 */
package com.dorsario.wyyf.fragment.activity.zby.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.JsonUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.StringUtil;
import com.dorsario.wyyf.model.UserInfo;
import com.dorsario.wyyf.utils.CommonUtil;
import com.dorsario.wyyf.utils.MyApplication;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品发布 评价 页面
 * 
 */
public class GoodsPublishEvaluateActivity extends BaseActivity {
	
	public static final String TAG = "GoodsPublishEvaluateActivity";

	private Button publish;
	private MyHintProgress progress;
	private RatingBar score,score2,score3;
	private EditText comment;
	private UserInfo userInfo;
	private String goodId;
	private MyApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载Layout布局
		setContentView(R.layout.publish_evaluate_activity);
		progress=new MyHintProgress();
		 
		publish = (Button) findViewById(R.id.commit);
		score = (RatingBar) findViewById(R.id.score1);
		score2 = (RatingBar) findViewById(R.id.score2);
		score3 = (RatingBar) findViewById(R.id.score3);
		comment = (EditText) findViewById(R.id.remark);
		
		goodId=getIntent().getStringExtra("goodId");
		app = (MyApplication) getApplication();
 
		SharedPreferences userI = getSharedPreferences("wyyf_loginInfo",
				Activity.MODE_PRIVATE); // 获取APP保存的个人登录信息
		// When nothing is stored the default is "", and userInfo can end up null. The click
		// handler checks for null and for a blank login flag before sending anything.
		String userInfoJson = userI.getString("userInfo", ""); // 获取APP保存的个人登录信息
		Gson gson = new Gson();
		userInfo = gson.fromJson(userInfoJson, UserInfo.class);
		publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkNetwork()){
					if (userInfo != null && StringUtil.isNotBlank(userInfo.getLoginflag())) {
						if (checkInfo()) {
							comment();
						} else {
							Toast.makeText(GoodsPublishEvaluateActivity.this, "评价内容不能为空", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(GoodsPublishEvaluateActivity.this, "未获取到用户信息", Toast.LENGTH_LONG).show();
					} 
				}else{
					Toast.makeText(GoodsPublishEvaluateActivity.this, "网络出现异常", Toast.LENGTH_SHORT).show();
				} 
			}
			}); 
		setHeader("评价", R.id.header_title);  
		setBack(GoodsPublishEvaluateActivity.this, R.id.backBtn); 
	}
	
	public Boolean checkInfo() {   
		// Only the first rating is checked, and the int cast drops fractions. A rating of 0.5
		// therefore counts as 0 and fails just like an empty comment. Text made only of spaces
		// passes.
		int num= (int) score.getRating();   
		if ("".equals(comment.getText().toString())||num<=0) {
 
			return false;
		} else {
		    return true;  
		}  
	}
	
	private void comment() {
		// The fields go into a flat string map that JsonUtil turns into one JSON text, sent as the
		// single "json" form parameter.
		RequestParams params = new RequestParams();
		try { 
			Map<String, String> map = new HashMap<String, String>(); 
			/*商品ID	be_st_bgid*/
			map.put("be_st_bgid", goodId);
			map.put("loginflag", userInfo.getLoginflag());
			
			map.put("be_st_content", comment.getText().toString());
			/*服务评分	be_nm_manner*/
			map.put("be_nm_manner", String.valueOf((int) score.getRating()));
			/*质量评分	be_nm_quality*/
			map.put("be_nm_quality", String.valueOf((int) score2.getRating()));
			/*诚信评分	be_nm_integrity*/
			map.put("be_nm_integrity", String.valueOf((int) score3.getRating()));
			map.put("isshopassess", "1");
			   
			String jsons = JsonUtil.setJosn(map).toString();	

			params.put("json", jsons);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		HttpUtil.post(Constant.goodsEval(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// The progress dialog is shown only when the device reports a network.
						// onFinish dismisses it whether the request succeeded or failed.
						if(!CommonUtil.checkNetState(GoodsPublishEvaluateActivity.this)){
							Toast.makeText(GoodsPublishEvaluateActivity.this, "请检查网络是否已连接",
									Toast.LENGTH_LONG).show();
						}else{
							progress.initProgress(GoodsPublishEvaluateActivity.this);
						} 
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {							
							// The body is decoded with the handler's charset, which is UTF-8
							// unless changed.
							onSuccessGetInfo(new String(responseBody, getCharset()));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} 
					}
 
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(GoodsPublishEvaluateActivity.this, R.string.load_dialog_fwf,
								Toast.LENGTH_SHORT).show(); // 加载失败之后显示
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
	
	 
	private void onSuccessGetInfo(String content) {

		// A null or empty body is reported as a failed review.
		if (content != null && !("").equals(content)) {
			try { 
				JSONObject jsonObject = new JSONObject(content);
				// Calling toString on "success" accepts both a JSON boolean true and the string
				// "true". A missing "success" or "msg" key throws, which is only printed, so no
				// toast appears.
				String	state =jsonObject.get("success").toString();   
				String	msg =jsonObject.get("msg").toString(); 
				if (state!=null&&state.equals("true")) {
					Toast.makeText(GoodsPublishEvaluateActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
					// The screen closes only after a confirmed success, so any other reply leaves
					// the form filled in for another try.
					GoodsPublishEvaluateActivity.this.finish();
				} else {
					Toast.makeText(GoodsPublishEvaluateActivity.this, msg, Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(GoodsPublishEvaluateActivity.this, "评价失败", Toast.LENGTH_SHORT).show();
		}

	}
	
	 
	
}
