/*
 * Shows the logged-in user's orders in a pull-to-refresh list and opens a detail screen when an
 * order is tapped. Every load goes through getOrders. It checks connectivity, reads the stored
 * login JSON for its loginflag, and posts a page request. The page index is 1 on a refresh and the
 * adapter's current page otherwise. onSuccessGetInfo parses the reply, drops orders whose state is
 * "1", clears the adapter first when the request was a refresh, and appends the rest. onResume,
 * onRefresh and onLoadMore set isRefreshing before calling getOrders, which reads it once when it
 * builds the request.
 */
package com.dorsario.wyyf.fragment.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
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
import com.dorsario.wyyf.fragment.activity.zby.activity.MyOrdersDetailActivity;
import com.dorsario.wyyf.fragment.activity.zby.bean.Order;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.DateTimeUtils;
import com.dorsario.wyyf.fragment.activity.zby.utils.JsonUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.StringUtil;
import com.dorsario.wyyf.model.UserInfo;
import com.dorsario.wyyf.utils.MyApplication;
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

/**
 * The fragment is its own listener for pull gestures and row taps; both are wired in onCreateView.
 */
public class PayListFrament extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	/**
	 * Also used as the argument key in newInstance.
	 */
	public static final String TAG = "PayListFrament";
	private GoodsOrderItemAdapter adapter;
	private MyApplication app;
	private TextView req;
	/**
	 * rel is the no-network panel: getOrders shows it when offline, and tapping the retry text
	 * hides it. rel_query is shown when a query fails or a refresh returns a blank result, and
	 * hidden once orders are added.
	 */
	private RelativeLayout rel,rel_query;
	private List<Order> orders;
	private XListView list;
	private SharedPreferences MyPreferences = null;
	/**
	 * True for a first-page reload and false for a next-page load. getOrders copies it into a
	 * final local, so the response is merged in the mode the request was sent with, even if
	 * another gesture changes the field in the meantime.
	 */
	private boolean isRefreshing;
	/**
	 * Set in onAttach, which runs before onCreateView, so the adapter constructor and later toasts
	 * receive the host activity.
	 */
	private Activity activity;
	private static final String ACTION_ORDER = "com.WYYF.ORDER";

	/**
	 * Packs the given string into the arguments under the TAG key.
	 */
	public static PayListFrament newInstance(String chat) {
		PayListFrament fragment = new PayListFrament();
		Bundle args = new Bundle();
		args.putString(TAG, chat);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.pay_list_activity, container,
				false);
		// The login store must be set here because getOrders reads it, and onCreateView runs
		// before the first onResume load.
		MyPreferences = getActivity().getSharedPreferences("wyyf_loginInfo",
				Context.MODE_PRIVATE);

		rel_query = (RelativeLayout) view.findViewById(R.id.pay_rel_query);
		rel = (RelativeLayout) view.findViewById(R.id.pay_rel);
		req = (TextView) view.findViewById(R.id.pay_request);
		list = (XListView) view.findViewById(R.id.pay_list);
		// 设置允许下拉刷新&上拉刷新
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		// 实例化适配器
		adapter = new GoodsOrderItemAdapter(activity);
		list.setAdapter(adapter);
		// The list shows this view whenever the adapter holds no rows.
		list.setEmptyView(view.findViewById(R.id.myText));
		
		list.setXListViewListener(this);
		list.setOnItemClickListener(this);
		app = (MyApplication) getActivity().getApplication();

		// Retry only hides the error panel when a network is present; getOrders then checks
		// connectivity again before sending.
		req.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkNetwork()) {
					rel.setVisibility(View.GONE);
					getOrders();
				} else {
					Toast.makeText(getActivity(), "亲，无法连接网络，请设置你的网络连接",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast relies on the adapter supplying Order items.
		Order order = (Order) list.getItemAtPosition(position);
		// Each order field goes out as a separate extra, and the detail screen reads them back by
		// these exact keys.
		Intent intent = new Intent(getActivity(), MyOrdersDetailActivity.class);
		intent.putExtra("id", order.getId());
		intent.putExtra("Ordernum", order.getOrderNum());
		intent.putExtra("addr", order.getFullAddress());
		intent.putExtra("receiveName", order.getReceiveName());
		intent.putExtra("phone", order.getPhone());
		intent.putExtra("date", order.getOrderDate());
		intent.putExtra("sumPrice", order.getSumPrice());
		intent.putExtra("status", order.getStatus());
		intent.putExtra("chargeId", order.getChargeId());
		startActivity(intent);
	}

	private void prepare() {

		isRefreshing = true;
		getOrders();
		// onLoad runs right after the request is dispatched, not when the reply arrives, so the
		// refresh and load-more indicators stop at once.
		onLoad();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 on every resume, including when returning from the detail screen.
		prepare();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	private void getOrders() {
		// When offline, no request is sent; only the panel and a toast appear.
		if (!checkNetwork()) {
			rel.setVisibility(View.VISIBLE);
			Toast.makeText(getActivity(), "加载失败，网络出现异常！", Toast.LENGTH_SHORT)
					.show();
		} else {

			String userInfoJson = MyPreferences.getString("userInfo", "");
			Gson gson = new Gson();
			// With no stored user info, Gson yields null, so the user is asked to log in and
			// nothing is requested.
			UserInfo useringo = gson.fromJson(userInfoJson, UserInfo.class);
			if (useringo == null) {
				Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
			} else {
				final boolean refreshing = isRefreshing;
				RequestParams params = new RequestParams();
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					// For example, a refresh sends pageIndex 1, while a load-more sends whatever
					// adapter.getCurPage() returns.
					map.put("pageIndex", refreshing ? 1 : adapter.getCurPage());
					map.put("pageSize", adapter.getPageCount());
					map.put("loginflag", useringo.getLoginflag());
					String jsons = JsonUtil.setJosn(map).toString();
					params.put("json", jsons);
				} catch (Exception e) {
					e.printStackTrace();
				}

				HttpUtil.post(Constant.getMyOrders(), params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								try {
									// The body is decoded with the handler's charset; a decoding
									// failure is only printed and the list stays as it was.
									onSuccessGetInfo(new String(responseBody,
											getCharset()), refreshing);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								// On an HTTP failure, only a toast appears and the rows are left
								// untouched.
								Toast.makeText(activity,
										R.string.load_dialog_fwf,
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}

						});

			}

		}
	}

	// 查询成功回调方法
	private void onSuccessGetInfo(String json, boolean refreshing) {
		// A null or empty body shows the query-failed panel and a toast.
		if (json != null && !"".equals(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				// get throws JSONException if a key is absent, and the catch below prints it. Any
				// success value other than "true" shows the server's msg.
				String success = jsonObject.get("success").toString();
				String msg = jsonObject.get("msg").toString();
				if (success != null && success.equals("true")) {

					String result = jsonObject.get("result").toString();

					// A blank result shows rel_query on a refresh, or a no-more-items toast on a
					// load-more.
					if (StringUtil.isNotBlank(result)) {
						JSONObject pages = new JSONObject(result);

						JSONArray jsonArray = pages.getJSONArray("list");
						orders = new ArrayList<Order>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray
									.opt(i);
							Order order = new Order();
							String type = jsonObject2.getString("bh_st_ddstate");
							// Orders in state "1" are skipped. For example, with states "1", "2"
							// and "3", only two orders are kept.
							if (!type.equals("1")) {
								order.setStatus(type);
								order.setId(jsonObject2.getString("bh_st_id"));
								order.setChargeId(jsonObject2
										.getString("chargeId"));
								order.setOrderNum(jsonObject2
										.getString("bh_st_ddnum"));
								order.setSumPrice(jsonObject2
										.getString("bh_st_spprice"));
								order.setSource(jsonObject2
										.getString("bh_st_source"));
								order.setOrderDate(jsonObject2
										.getString("bh_dt_addDate"));
								order.setReceiveName(jsonObject2
										.getString("bh_st_shname"));
								order.setPhone(jsonObject2
										.getString("bh_st_shphone"));
								order.setFullAddress(jsonObject2
										.getString("bh_st_shaddress"));

								orders.add(order);
							}

						}
						// The adapter is cleared only on a refresh, so a load-more appends to the
						// rows already shown.
						if (refreshing) {
							adapter.clearData();
							adapter.notifyDataSetChanged();
						}

						// This counts orders after filtering. If none remain, because the list was
						// empty or every order was in state "1", pull-load is turned off until a
						// later reply adds rows.
						if (orders != null && orders.size() > 0) {
							adapter.addRecord(orders);
							adapter.notifyDataSetChanged();
							list.setPullLoadEnable(true);
							rel_query.setVisibility(View.GONE);
						} else {

							list.setPullLoadEnable(false);
						}

					} else {
						if (refreshing) {
							rel_query.setVisibility(View.VISIBLE);
						} else {
							
							Toast.makeText(activity, "未查询到更多商品信息",
									Toast.LENGTH_SHORT).show();
						}
						
					}
				} else {
					rel_query.setVisibility(View.VISIBLE);
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			rel_query.setVisibility(View.VISIBLE);
			Toast.makeText(activity, "查询失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Ends both pull indicators and stamps the header with the current time.
	 */
	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime(DateTimeUtils.now2StrDateTime());
	}

	@Override
	public void onRefresh() {
		isRefreshing = true;
		getOrders();
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Asks for the adapter's current page and appends the reply.
		isRefreshing = false;
		getOrders();
		onLoad();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 判断网络
	public boolean checkNetwork() {
		boolean flag = false;
		ConnectivityManager connManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true only when an active network exists and reports itself available; with no
		// active network it returns false.
		flag = connManager.getActiveNetworkInfo() != null ? connManager
				.getActiveNetworkInfo().isAvailable() : false;

		return flag;
	}

}
