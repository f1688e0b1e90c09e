/*
 * Lists the user's payment records in a pull-to-refresh list and loads the first page once when
 * the view is created. getOrders checks connectivity, reads the stored login JSON for its
 * loginflag, and posts a page request built from the adapter's paging values. onSuccessGetInfo
 * turns each returned entry into a Paymentre, including a date taken from a nested millisecond
 * timestamp. It appends the records, clearing the adapter first on a refresh. onRefresh and
 * onLoadMore set isRefreshing, which both the request builder and the response handler read from
 * the field.
 */
package com.dorsario.wyyf.fragment.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.MyPaymentAdapter;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.DateTimeUtils;
import com.dorsario.wyyf.fragment.activity.zby.utils.JsonUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.StringUtil;
import com.dorsario.wyyf.model.Paymentre;
import com.dorsario.wyyf.model.UserInfo;
import com.dorsario.wyyf.utils.BasicUtil;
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

public class PaymentreFragment extends Fragment implements XListView.IXListViewListener {
		/**
		 * Set in onAttach before onCreateView. It is used for the adapter, the preferences,
		 * connectivity and toasts.
		 */
		private Activity activity;
		private XListView mListView;
		private MyPaymentAdapter mAdapter;
		/**
		 * Read when the request is built and again when the reply arrives. A gesture between the
		 * two changes how that reply is merged.
		 */
		private boolean isRefreshing;
		private SharedPreferences MyPreferences = null;
		/**
		 * Rebuilt from each successful reply before it is handed to the adapter.
		 */
		private List<Paymentre> paymentre;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View mView = inflater
					.inflate(R.layout.finance_payment, container, false);
			mListView = (XListView) mView.findViewById(R.id.finance_list);
			mAdapter = new MyPaymentAdapter(activity);
			mListView.setAdapter(mAdapter);
			mListView.setEmptyView(mView.findViewById(R.id.myText));
			mListView.setXListViewListener(this);
			mListView.setPullLoadEnable(true);
			mListView.setPullRefreshEnable(true);
			// Loads on view creation only. onResume does not reload, so the rows stay as they are
			// unless the view is recreated or the user pulls.
			prepare();
			return mView;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			this.activity = activity;
		}

		private void prepare() {

			isRefreshing = true;
			getOrders();
			// Called right after dispatch, so the indicators stop before the reply arrives.
			onLoad();
		}

		@Override
		public void onResume() {
			super.onResume();
		  }
		
		private void getOrders() {
			if (!checkNetwork()) {
				Toast.makeText(activity, "加载失败，网络出现异常！", Toast.LENGTH_SHORT).show();
			} else {
				// The preferences are reopened on every call, so a login stored since the last
				// load is picked up.
				MyPreferences = activity.getSharedPreferences("wyyf_loginInfo",Context.MODE_PRIVATE);
				String userInfoJson = MyPreferences.getString("userInfo", "");
				Gson gson = new Gson();
				// With no stored user info, the parse yields null; a login toast appears and
				// nothing is sent.
				UserInfo useringo = gson.fromJson(userInfoJson, UserInfo.class);
				if (useringo == null) {
					Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
				} else {
					RequestParams params = new RequestParams();
					try {
						Map<String, Object> map = new HashMap<String, Object>();
						// A refresh sends pageIndex 1; a load-more sends adapter.getCurPage().
						map.put("pageIndex", isRefreshing ? 1 : mAdapter.getCurPage());
						map.put("pageSize", mAdapter.getPageCount());
						map.put("loginflag", useringo.getLoginflag());
						String jsons = JsonUtil.setJosn(map).toString();
						params.put("json", jsons);
					} catch (Exception e) {
						e.printStackTrace();
					}
					HttpUtil.post("https://www.shop.example/services/getSfOrderList",
							params, new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									try {
										onSuccessGetInfo(new String(responseBody,
												getCharset()));
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									// On an HTTP failure, only a toast appears and the list is
									// unchanged.
									Toast.makeText(activity, R.string.load_dialog_fwf,Toast.LENGTH_SHORT).show();
								}
							});

				}
			}
		}
		
		protected void onSuccessGetInfo(String json) {
			// A null or empty body only toasts a failure message.
			if (json != null && !"".equals(json)) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					String success = jsonObject.get("success").toString();
					String msg = jsonObject.get("msg").toString();
					if (success != null && success.equals("true")) {
						String result = jsonObject.get("result").toString();
						if (StringUtil.isNotBlank(result)) {
							JSONObject pages = new JSONObject(result);
							JSONArray jsonArray = pages.getJSONArray("list");
							paymentre = new ArrayList<Paymentre>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
								Paymentre pay = new Paymentre();
								// Entries are not filtered, so each one becomes a record. A
								// missing key throws JSONException, which the catch below prints,
								// and the whole page is dropped.
								pay.setBf_st_userid(jsonObject2.getString("bf_st_userid"));
								pay.setBf_st_name(jsonObject2.getString("bf_st_name"));
								pay.setOrderNo(jsonObject2.getString("orderNo"));
								pay.setPayState(jsonObject2.getString("payState"));
								pay.setBf_st_address(jsonObject2.getString("bf_st_address"));
								pay.setPricheAll(jsonObject2.getString("pricheAll"));
								// bf_dt_addDate arrives as an object whose "time" field is a long.
								// That number is passed to BasicUtil.getDateToString for display.
								long time = jsonObject2.getJSONObject("bf_dt_addDate").getLong("time");
								pay.setBf_dt_addDate(BasicUtil.getDateToString(time));
								paymentre.add(pay);
								}
							// Clearing happens only for a refresh; a load-more appends.
							if (isRefreshing) {
								mAdapter.clearData();
								mAdapter.notifyDataSetChanged();
							}
							// A reply with zero entries turns pull-load off until a later reply
							// adds rows.
							if (paymentre != null && paymentre.size() > 0) {
								mAdapter.addRecord(paymentre);
								mAdapter.notifyDataSetChanged();
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}
						} else {
							// A blank result shows nothing on a refresh, and a no-more-items toast
							// on a load-more.
							if (!isRefreshing) {
								Toast.makeText(activity, "未查询到更多商品信息",Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						// When success is not "true", the server's msg is shown as a toast.
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(activity, "查询失败", Toast.LENGTH_SHORT).show();
			}
		}
		
		public boolean checkNetwork() {
			boolean flag = false;
			ConnectivityManager connManager = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Returns true only if an active network exists and is available.
			flag = connManager.getActiveNetworkInfo() != null ? connManager
					.getActiveNetworkInfo().isAvailable() : false;

			return flag;
		}
		
		
		/**
		 * Stops both indicators and stamps the refresh header with the current time.
		 */
		private void onLoad() {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setRefreshTime(DateTimeUtils.now2StrDateTime());
		}

		@Override
		public void onRefresh() {
			isRefreshing = true;
			getOrders();
			onLoad();
		}

		@Override
		public void onLoadMore() {
			// Next-page load: the request uses the adapter's current page and the reply is
			// appended.
			isRefreshing = false;
			getOrders();
			onLoad();
		}

}
