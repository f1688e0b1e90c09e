/*
 * Submits a refund request for one order. The order number and amount arrive as the "orderNo" and
 * "price" intent extras, and the amount is shown with a "￥" prefix. Tapping commit checks the
 * network and a non-empty description. comment() then posts the description, price and order
 * number as one JSON text to the refund-apply service. onSuccessGetInfo reads the reply: a true
 * "success" shows a toast and closes the screen, and anything else shows the server's "msg".
 */
package com.dorsario.wyyf.fragment.activity.zby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.JsonUtil;
import com.dorsario.wyyf.utils.CommonUtil;
import com.dorsario.wyyf.utils.MyApplication;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品发布 退款 页面
 * 
 */
public class GoodsPublishTuiKuanActivity extends BaseActivity {
	
	/**
	 * Holds the same tag text as the evaluation screen.
	 */
	public static final String TAG = "GoodsPublishEvaluateActivity";

	private Button publish;
	private MyHintProgress progress;
	private EditText comment;
	private String orderNo,price,chargeId;
	private TextView txt_price;
	private MyApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载Layout布局
		setContentView(R.layout.publish_tuikuan_activity);
		progress=new MyHintProgress() ;  
		publish = (Button) findViewById(R.id.commit);
		txt_price= (TextView) findViewById(R.id.tuikuan_price); 
		comment = (EditText) findViewById(R.id.remark); 
		Intent intent = getIntent();
		price=intent.getStringExtra("price");
		orderNo=intent.getStringExtra("orderNo"); 
		app = (MyApplication) getApplication(); 
		// A missing "price" extra shows as "￥null" through string concatenation.
		txt_price.setText("￥"+price);
		publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkNetwork()){
					if (checkInfo()) {
						comment();
					} else {
						Toast.makeText(GoodsPublishTuiKuanActivity.this, "退款内容不能为空", Toast.LENGTH_LONG).show();
					} 
				}else{
					Toast.makeText(GoodsPublishTuiKuanActivity.this, "网络出现异常", Toast.LENGTH_SHORT).show();
				} 
			}
			}); 
		setHeader("退款", R.id.header_title);  
		setBack(GoodsPublishTuiKuanActivity.this, R.id.backBtn); 
	}
	
	public Boolean checkInfo() {   
		// Only an empty description is rejected; a description of spaces alone passes.
		if ("".equals(comment.getText().toString())) {
			return false;
		} else {
		    return true;  
		}  
	}
	
	private void comment() {
		RequestParams params = new RequestParams();
		try { 
			Map<String, String> map = new HashMap<String, String>();  
			map.put("description", comment.getText().toString());
			// The price goes back exactly as the string that came in the intent, with no parsing
			// or formatting.
			map.put("price", price);
			map.put("orderNo", orderNo); 
			String jsons = JsonUtil.setJosn(map).toString();	 
			params.put("json", jsons);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The address is written out here instead of being taken from Constant.
		HttpUtil.post("http://www.shop-server.example/services/refundApply", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// Without a network only a toast is shown and no progress dialog appears.
						// onFinish dismisses the dialog in either case.
						if(!CommonUtil.checkNetState(GoodsPublishTuiKuanActivity.this)){
							Toast.makeText(GoodsPublishTuiKuanActivity.this, "请检查网络是否已连接",
									Toast.LENGTH_LONG).show();
						}else{
							progress.initProgress(GoodsPublishTuiKuanActivity.this);
						} 
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {							
							// The body is decoded with the handler's charset, which is UTF-8 by
							// default.
							onSuccessGetInfo(new String(responseBody, getCharset()));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} 
					}
 
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(GoodsPublishTuiKuanActivity.this, R.string.load_dialog_fwf,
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

		// A null or empty body is reported as a failed refund.
		if (content != null && !("").equals(content)) {
			try { 
				JSONObject jsonObject = new JSONObject(content);
				// getBoolean also accepts the strings "true" and "false". A missing "success" or
				// "msg" key throws, which is only printed, so neither toast appears and the screen
				// stays open.
				Boolean	state =jsonObject.getBoolean("success");  
				String	msg =jsonObject.getString("msg"); 
				if (state) {
					Toast.makeText(GoodsPublishTuiKuanActivity.this, "申请退款成功", Toast.LENGTH_SHORT).show();
					GoodsPublishTuiKuanActivity.this.finish();
				} else {
					Toast.makeText(GoodsPublishTuiKuanActivity.this, msg, Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(GoodsPublishTuiKuanActivity.this, "申请退款失败", Toast.LENGTH_SHORT).show();
		}

	}
	 
	
}
