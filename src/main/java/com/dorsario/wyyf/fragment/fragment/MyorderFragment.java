/*
 * Shows the logged-in user's goods orders in a pull-to-refresh XListView, pages them from the
 * server, opens order details on tap and reacts to an in-app order broadcast. View setup wires the
 * adapter, a retry panel and the broadcast receiver; after that, prepare, onRefresh and onLoadMore
 * set isRefreshing and call getOrders. getOrders posts the page request asynchronously, and
 * onSuccessGetInfo turns the reply into Order rows, clearing the adapter first only when the
 * request was a refresh. The receiver is registered in onCreateView and unregistered in onDestroy.
 * onAttach must run first, because the stored activity backs the preferences, toasts, adapter and
 * receiver.
 */
package com.dorsario.wyyf.fragment.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.GoodsOrderItemAdapter;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.zby.activity.GoodsPublishEvaluateActivity;
import com.dorsario.wyyf.fragment.activity.zby.activity.MyOrdersDetailActivity;
import com.dorsario.wyyf.fragment.activity.zby.bean.Order;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.DateTimeUtils;
import com.dorsario.wyyf.fragment.activity.zby.utils.JsonUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.StringUtil;
import com.dorsario.wyyf.model.UserInfo;
import com.dorsario.wyyf.view.XListView;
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

@SuppressLint({ "InflateParams", "NewApi" })
public class MyorderFragment extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private SharedPreferences MyPreferences = null;
	private Activity activity;
	// Static, so the flag is shared by all instances; getOrders copies it before posting, so a
	// later gesture cannot change how an earlier reply is applied.
	private static boolean isRefreshing;
	// Holds only the rows of the latest parsed page; each successful parse replaces it, and its
	// rows are then appended to the adapter.
	private List<Order> orders;
	private XListView list;
	private RelativeLayout rel;
	private TextView req;
	public static final String TAG = "MyorderFragment";
	/**
	 * 创建适配器对象
	 * */
	private GoodsOrderItemAdapter adapter;
	// Action the receiver listens for; senders put a type extra of pj or tk, and for pj also an id
	// extra.
	private static final String ACTION_ORDER = "com.WYYF.ORDER";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.finance_myorder, container, false);

		MyPreferences = activity.getSharedPreferences("wyyf_loginInfo",
				Activity.MODE_PRIVATE);

		rel = (RelativeLayout) v.findViewById(R.id.pay_rel);
		req = (TextView) v.findViewById(R.id.pay_request);
		list = (XListView) v.findViewById(R.id.pay_list);
		adapter = new GoodsOrderItemAdapter(activity);
		list.setAdapter(adapter);
		list.setEmptyView(v.findViewById(R.id.myText));
		list.setXListViewListener(this);
		// Pull-up loading starts off and is turned on only after a page with at least one order
		// arrives.
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(true);
		list.setOnItemClickListener(this);
		
		// 注册广播
		registerBoradcastReceiver();

		req.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkNetwork()) {
					// The retry panel is hidden before the new request; getOrders shows it again
					// if the network is still down.
					rel.setVisibility(View.GONE);
					getOrders();
				} else {
					Toast.makeText(activity,
							"亲，无法连接网络，请设置你的网络连接", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		prepare();
		return v;
	}

	private void prepare() {
		isRefreshing = true;
		getOrders();
		// onLoad runs right after the asynchronous request is sent rather than when it answers, so
		// the pull indicators stop before any rows arrive.
		onLoad();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The order is taken from the list view at the clicked position, and its fields are passed
		// as extras to MyOrdersDetailActivity.
		Order order = (Order) list.getItemAtPosition(position);

		Intent t = new Intent(activity, MyOrdersDetailActivity.class);

		t.putExtra("id", order.getId());
		t.putExtra("Ordernum", order.getOrderNum());
		t.putExtra("addr", order.getFullAddress());
		t.putExtra("receiveName", order.getReceiveName());
		t.putExtra("phone", order.getPhone());
		t.putExtra("date", order.getOrderDate());
		t.putExtra("sumPrice", order.getSumPrice());
		t.putExtra("status", order.getStatus());

		startActivity(t);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void getOrders() {
		if (!checkNetwork()) {
			// Without a network the retry panel becomes visible, and its button calls getOrders
			// again once a connection exists.
			rel.setVisibility(View.VISIBLE);
			Toast.makeText(activity, "加载失败，网络出现异常！", Toast.LENGTH_SHORT).show();
		} else {
			final String useringoStr = MyPreferences.getString("userInfo", "");
			Gson gson = new Gson();
			UserInfo useringo = gson.fromJson(useringoStr, UserInfo.class);

			if (useringo == null) {
				Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
			} else {
				final boolean refreshing = isRefreshing;
				// Example: a load-more when getCurPage() returns 2 asks for page 2, while a
				// refresh asks for page 1.
				final int pageIndex = refreshing ? 1 : adapter.getCurPage();
				RequestParams params = new RequestParams();
				String jsons = null;
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("pageIndex", pageIndex);
					map.put("pageSize", adapter.getPageCount());
					map.put("loginflag", useringo.getLoginflag());
					jsons = JsonUtil.setJosn(map).toString();
					params.put("json", jsons);

				} catch (Exception e) {
					e.printStackTrace();
				}
				HttpUtil.post(Constant.getMyOrders(), params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(final int statusCode,
									final Header[] headers, final byte[] responseBody) {
								String response;
								try {
									// The bytes are decoded with the handler's charset before
									// parsing; an unsupported charset only logs, and the reply is
									// dropped.
									response = new String(responseBody,
											getCharset());
									onSuccessGetInfo(response, refreshing);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(final int statusCode,
									final Header[] headers, final byte[] responseBody,
									final Throwable error) {
								Toast.makeText(activity, R.string.load_dialog_fwf,
										Toast.LENGTH_SHORT).show();
							}

						});
			}
		}
	}

	private void onSuccessGetInfo(String response, boolean refreshing) {
		if (response != null && !"".equals(response)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);
				// success is compared as text, so both a JSON boolean true and the string "true"
				// are accepted.
				String success = jsonObject.get("success").toString();
				String msg = jsonObject.get("msg").toString();
				if (success != null && success.equals("true")) {
					Order order = null;
					String result = jsonObject.get("result").toString();
					JSONObject pages = new JSONObject(result);
					if (StringUtil.isNotBlank(result)) {
						JSONArray jsonArray = pages.getJSONArray("list");
						orders = new ArrayList<Order>();
						// Every field below is read with getString, so one missing key throws and
						// abandons the page before anything reaches the adapter.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray
									.opt(i);
							order = new Order();
							order.setId(jsonObject2.getString("bh_st_id"));
							order.setOrderNum(jsonObject2
									.getString("bh_st_ddnum"));
							order.setChargeId(jsonObject2
									.getString("chargeId"));
							order.setSumPrice(jsonObject2
									.getString("bh_st_spprice"));
							order.setStatus(jsonObject2
									.getString("bh_st_ddstate"));
							order.setSource(jsonObject2
									.getString("bh_st_source"));
							order.setOrderDate(jsonObject2
									.getString("bh_dt_addDate"));
							order.setReceiveName(jsonObject2
									.getString("bh_st_shname"));
							order.setPhone(jsonObject2.getString("bh_st_shphone"));
							order.setFullAddress(jsonObject2
									.getString("bh_st_shaddress"));

							orders.add(order);
						}

						// A refresh clears the old rows first. Example: a refresh that returns 0
						// orders leaves the adapter empty and turns pull-up loading off.
						if (refreshing) {
							adapter.clearData();
							adapter.notifyDataSetChanged();
						}
						if (orders != null && orders.size() > 0) {
							adapter.addRecord(orders);
							adapter.notifyDataSetChanged();
							list.setPullLoadEnable(true);
						} else {
							list.setPullLoadEnable(false);
						}
					} else {
						// A blank result on a load-more is reported with a toast; on a refresh
						// nothing is shown.
						if (!refreshing)
							Toast.makeText(activity, "未查询到更多商品信息",
									Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// A null or empty body is treated as a failed query.
			Toast.makeText(activity, "查询失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 刷新交互组件代码
	 * */
	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime(DateTimeUtils.now2StrDateTime());
	}

	/**
	 * 数据下拉加载，刷新代码
	 * */
	@Override
	public void onRefresh() {
		isRefreshing = true;
		getOrders();
		onLoad();

	}

	@Override
	public void onLoadMore() {
		isRefreshing = false;
		getOrders();
		onLoad();
	}

	/**
	 * 注册广播组件
	 * */

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_ORDER);
		// 注册广播: not exported from Android 13 on, so only this app's broadcasts reach it
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(MyOrderBroadcast, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(MyOrderBroadcast, myIntentFilter);
		}
	}

	/**
	 * 
	 * 广播接收器
	 * 
	 */
	private BroadcastReceiver MyOrderBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only type pj opens the evaluation screen, with the order id taken from the
			// broadcast; type tk just shows a toast, and other types are ignored.
			if (intent.getAction().equals(ACTION_ORDER)) {
				String type = intent.getStringExtra("type");
				if (type.equals("pj")) {
					Intent t = new Intent(activity,
							GoodsPublishEvaluateActivity.class);
					t.putExtra("id", intent.getStringExtra("id"));
					startActivity(t);
				} else if (type.equals("tk")) {
					Toast.makeText(activity, "查看订单", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	public void destroyReceiver() {
		activity.unregisterReceiver(MyOrderBroadcast);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the registration made in onCreateView through
		// registerBoradcastReceiver.
		destroyReceiver();
	}

	// 检测网络
	public boolean checkNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network the check returns false; otherwise the active network's
		// availability decides.
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

}
