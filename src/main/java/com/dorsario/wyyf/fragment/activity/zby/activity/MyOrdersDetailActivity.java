/*
 * Shows the details of one goods order and lets the user act on it according to its status code.
 * onCreate fills the header fields from intent extras and maps the status code to a label and a
 * button action. Each onResume sends a query for the order's goods, and onSuccessGetInfo rebuilds
 * the orders list from the reply. It then starts OrdersDetailImageLoadTask, which fetches images
 * into bits off the UI thread and binds the list adapter with both lists. The button either opens
 * payment, evaluation or refund screens, or, after a dialog, posts a receipt confirmation whose
 * reply closes the screen.
 */
package com.dorsario.wyyf.fragment.activity.zby.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.GoodsOrderAdapter;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.Pay2Activity;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.bean.CartItem;
import com.dorsario.wyyf.fragment.activity.zby.bean.Good;
import com.dorsario.wyyf.fragment.activity.zby.common.Global;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.JsonUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.StringUtil;
import com.dorsario.wyyf.fragment.activity.zby.view.ListViewForScrollView;
import com.dorsario.wyyf.model.UserInfo;
import com.dorsario.wyyf.utils.MyApplication;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrdersDetailActivity extends BaseActivity{
	
	public final static String TAG="MyOrdersDetailActivity";
	
	private ListViewForScrollView list;//商品列表
	private TextView status;//订单状态 待付款 待发货
	private TextView num;//订单号
	private TextView sumPrice;//订单总价
	private TextView address;//地址
	private TextView contact;//联系人
	private TextView phone;//电话
	private TextView date;//订单日期
	private Button confirm;//支付或确认收货
	private ScrollView scroll;
	
	private SharedPreferences  MyPreferences=null;
	private GoodsOrderAdapter adapter;
	private String orderNum;//订单号
	/**
	 * Order id from the "id" extra; sent as "goodId" to the evaluation screen and as "id" in the
	 * receipt confirmation request.
	 */
	private String id;
	private String chargeId;//申请退款的ID
	/**
	 * Status code string from the "status" extra; it picks the label, the button action, and is
	 * also handed to the adapter.
	 */
	private String type;//订单类型
	/**
	 * Images returned by Global.getCartImage, written in doInBackground and passed with orders to
	 * the adapter.
	 */
	private List<Bitmap> bits;
	/**
	 * Replaced with a new list on every successful query, so a refresh does not append to old
	 * items.
	 */
	private List<CartItem> orders;
	private MyApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorders_detail_activity);
		
		list=(ListViewForScrollView)findViewById(R.id.list);
		status=(TextView)findViewById(R.id.status);
		num=(TextView)findViewById(R.id.orderNum);
		sumPrice=(TextView)findViewById(R.id.price);
		address=(TextView)findViewById(R.id.address);
		contact=(TextView)findViewById(R.id.contact);
		phone=(TextView)findViewById(R.id.phone);
		date=(TextView)findViewById(R.id.date);
		confirm=(Button)findViewById(R.id.btn);
		scroll=(ScrollView)findViewById(R.id.scrol);
		scroll.setVerticalScrollBarEnabled(false);
		
		//===================
		//设置标题栏
		//===================
		setHeader("订单详情", R.id.header_title);
		//设置返回键
		setBack(this,R.id.backBtn);
		
		app=(MyApplication) this.getApplication();
		
		// This preferences file is where queryOrderOfGoods reads the stored "userInfo" JSON.
		MyPreferences=this.getSharedPreferences("wyyf_loginInfo", MODE_PRIVATE);
		
		Intent intent=getIntent();
		id=intent.getStringExtra("id");
		orderNum=intent.getStringExtra("Ordernum");//订单号
		chargeId=intent.getStringExtra("chargeId");
		num.setText(orderNum);
		// The total is shown with a "￥" prefix, e.g. extra "12.50" becomes "￥12.50"; the pay
		// intent later sends this displayed text, prefix included.
		sumPrice.setText("￥"+intent.getStringExtra("sumPrice"));
		address.setText(intent.getStringExtra("addr"));
		contact.setText(intent.getStringExtra("receiveName"));
		phone.setText(intent.getStringExtra("phone"));
		type=intent.getStringExtra("status");
		// Only codes 3, 4 and 7 make the button visible here; for code 1 only the text changes, so
		// its visibility comes from the layout. A code outside 1 to 8 leaves the status text as
		// the layout sets it.
		if(type.equals("1")){
			status.setText("待支付");
			confirm.setText("支付");
		}else if(type.equals("3")){
			status.setText("待收货");
			confirm.setText("确认收货");
			confirm.setVisibility(View.VISIBLE);
		}else if(type.equals("5")){
			status.setText("退货中");
		}else if(type.equals("4")){
			status.setText("已完成");
			confirm.setVisibility(View.VISIBLE);
			confirm.setText("评价");
		}else if(type.equals("2")){
			status.setText("待配送");
		}else if(type.equals("6")){
			status.setText("已退款");
		}else if(type.equals("7")){
			status.setText("已支付");
			confirm.setText("退款");
			confirm.setVisibility(View.VISIBLE);
		}else if(type.equals("8")){
			status.setText("退款中");
		}
		date.setText(intent.getStringExtra("date"));
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked row's CartItem comes from the adapter; its good id is forwarded with
				// type "2" to the goods detail screen.
				CartItem cart=(CartItem) list.getItemAtPosition(position);
				Intent intent=new Intent(MyOrdersDetailActivity.this,GoodsDetailActivity.class);
				intent.putExtra("id",cart.getGood().getId());
				intent.putExtra("type","2");
				startActivity(intent);
			}
		});
		
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only codes 1, 3, 4 and 7 lead to an action. Any other code does nothing on
				// click.
				if(type.equals("1")){//支付
					Intent intent=new Intent(MyOrdersDetailActivity.this,Pay2Activity.class);
					intent.putExtra("price", sumPrice.getText().toString());
					intent.putExtra("body", "goods");
					intent.putExtra("order", orderNum);
					startActivity(intent);
				}else if(type.equals("3")){//确认收货
					// The "是" (yes) choice is registered as the negative button and calls
					// confirmReceive, while "否" (no) is the positive button and only dismisses the
					// dialog.
					final AlertDialog.Builder build=new AlertDialog.Builder(MyOrdersDetailActivity.this).setTitle("").setMessage("确认收货?")
							.setNegativeButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									confirmReceive();
								}
							})
							.setPositiveButton("否", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});		
					build.show();
				}else if(type.equals("4")){//已完成
					//商品评价id
					Intent mIntent=new Intent(MyOrdersDetailActivity.this,GoodsPublishEvaluateActivity.class);
					mIntent.putExtra("goodId", id);
					startActivity(mIntent);
				}else if(type.equals("5")){//退货中
					//无操作
				}else if(type.equals("7")){//已支付---申请退款
					Intent mIntent=new Intent(MyOrdersDetailActivity.this,GoodsPublishTuiKuanActivity.class);
					mIntent.putExtra("chargeId", chargeId);
					// The refund screen adds the "￥" prefix itself, so the bare total is sent.
					mIntent.putExtra("price",getIntent().getStringExtra("sumPrice"));
					mIntent.putExtra("from", "1");//订单退款
					mIntent.putExtra("orderNo", orderNum);
					startActivity(mIntent);
				}
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Querying here rather than in onCreate refreshes the goods each time the screen returns
		// to the front, for example after the payment screen closes.
		queryOrderOfGoods();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 网络请求获取商品订单的详细信息
	 */
	private void queryOrderOfGoods(){
		// With no network the method stops after a toast and sends no request.
		if(!checkNetwork()){
			Toast.makeText(MyOrdersDetailActivity.this, "加载失败，网络出现异常！", Toast.LENGTH_SHORT).show();
			return;
		}
		String userInfoJson=MyPreferences.getString("userInfo", "");
		Gson gson=new Gson();
		// The loginflag sent below comes from the UserInfo parsed from the stored JSON.
		UserInfo userInfo=gson.fromJson(userInfoJson,UserInfo.class);
		
		RequestParams params=new RequestParams();
		try {
			Map<String, Object> map = new HashMap<>();
			map.put("loginflag", userInfo.getLoginflag());
			map.put("bh_st_ddnum", orderNum);
			// The query asks for page 1 with a page size of 20.
			map.put("pageIndex", 1);
			map.put("pageSize", 20);
			// The map is turned into JSON and sent as a single "json" form field; if building it
			// throws, the error is printed and the request still goes out without that field.
			String jsons = JsonUtil.setJosn(map).toString();
			params.put("json", jsons);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.post(Constant.getMyOrdersGoods(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The body bytes are decoded with the handler's charset before parsing.
					onSuccessGetInfo(new String(responseBody, getCharset()));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(MyOrdersDetailActivity.this, "访问服务器失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
	/**
	 * 成功返回数据进行解析
	 * @param json
	 */
	private void onSuccessGetInfo(String json){
		if(json != null && !"".equals(json)){
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				// The "success" value is compared as text, so only the value true counts; any
				// other value shows the server's "msg" instead.
				String success=jsonObject.get("success").toString();
				String msg=jsonObject.get("msg").toString();
				if(success != null && success.equals("true")){
					String result=jsonObject.get("result").toString();
					// "result" is expected to be a JSON object holding a "list" array of order
					// lines.
					JSONObject pages=new JSONObject(result);
					if(StringUtil.isNotBlank(result)){
						
						JSONArray jsonArray=pages.getJSONArray("list");
						orders = new ArrayList<>();
						for(int i= 0; i < jsonArray.length(); i++){
							JSONObject goodObject =(JSONObject) jsonArray.opt(i);
							CartItem item=new CartItem();
							Good good=new Good();
							// Each array element becomes one CartItem wrapping a Good; the
							// quantity field "bi_st_spsl" is read as text and converted to an
							// integer.
							good.setId(goodObject.getString("bg_st_id"));
							good.setNum(goodObject.getString("bi_st_spnum"));
							good.setGoodName(goodObject.getString("bg_st_name"));
							good.setPrice(goodObject.getString("bi_st_spprice"));
							good.setGoodsUrl(goodObject.getString("bg_st_img1"));
							good.setPlnum(goodObject.getInt("assesssum"));
							item.setQty(Integer.valueOf(goodObject.getString("bi_st_spsl")));
							item.setGood(good);
							orders.add(item);
						}
						// An empty list shows a toast and leaves the adapter unchanged; otherwise
						// images are loaded before anything is bound.
						if(orders != null && orders.size()>0){
							new OrdersDetailImageLoadTask().execute();
						}else{
							Toast.makeText(MyOrdersDetailActivity.this, "未查询到订单商品信息",Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(MyOrdersDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(MyOrdersDetailActivity.this,"查询失败",Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 异步加载图片
	 */
	class OrdersDetailImageLoadTask extends AsyncTask<Object, Object, Object>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			// Runs off the UI thread; if orders is empty, bits keeps whatever value it had before
			// and that is returned.
			if(orders != null && orders.size()>0){
				Global global=new Global(MyOrdersDetailActivity.this);
				bits=global.getCartImage(orders);
			}
			return bits;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The adapter is built only when the image list is non-null, so a null bits leaves the
			// list unbound.
			if(result != null){
				adapter = new GoodsOrderAdapter(MyOrdersDetailActivity.this,orders,type,bits);
				list.setAdapter(adapter);
			}
		}
	}
	
	/**
	 * 确认收货
	 */
	private void confirmReceive(){
		RequestParams params=new RequestParams();
		try {
			Map<String, String> map = new HashMap<>();
			// The confirmation body carries the order id and, as loginflag, the "userid" entry
			// from the application's sys info map.
			map.put("id", id);
			map.put("loginflag", app.getSysInfo().get("userid"));
			String jsons = JsonUtil.setJosn(map).toString();
			params.put("json", jsons);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The confirmation is posted to the address returned by Constant.getAdvertisements().
		HttpUtil.post(Constant.getAdvertisements(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					confirmOnSuccessGetInfo(new String(responseBody, getCharset()));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(MyOrdersDetailActivity.this,R.string.load_dialog_fwf, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
	/**
	 * 确认收货   收到返回解析
	 */
	private void confirmOnSuccessGetInfo(String json){
		if(json != null && !"".equals(json)){
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				String success=jsonObject.get("success").toString();
				String msg=jsonObject.get("msg").toString();
				// On success the screen closes; this refers to the activity because the method
				// belongs to it.
				if(success != null && success.equals("true")){
					Toast.makeText(MyOrdersDetailActivity.this, "确认成功",Toast.LENGTH_SHORT).show();
					this.finish();
				}else{
					Toast.makeText(MyOrdersDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			// An empty or null reply body shows a failure toast and keeps the screen open.
			Toast.makeText(MyOrdersDetailActivity.this, "确认失败", Toast.LENGTH_SHORT).show();
		}
	}
}
