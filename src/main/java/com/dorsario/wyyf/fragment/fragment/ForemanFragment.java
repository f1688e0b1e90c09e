/*
 * Shows a paged list of service records for the logged-in user and opens ForemanActivity for the
 * tapped record. onCreateView wires up the list and calls prepare to load page one.
 * Pull-to-refresh goes through onRefresh and the load-more gesture goes through onLoadMore. All
 * three set isRefreshing and then call getMyserVice. That method reads the stored login, sends a
 * JSON request with the page index, turns the reply's list into IService rows and hands them to
 * the adapter. Its onFinish always ends with onLoad, which stops both list indicators.
 */
package com.dorsario.wyyf.fragment.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.MyList2Adapter;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.ForemanActivity;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.model.IService;
import com.dorsario.wyyf.model.UserInfo;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.dorsario.wyyf.utils.Utils;
import com.dorsario.wyyf.view.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForemanFragment extends Fragment implements XListView.IXListViewListener {
	private XListView mListView;
	private MyList2Adapter mAdapter;
	/**
	 * True for a first load or a refresh, which requests page one and replaces the rows. False for
	 * load-more, which requests the adapter's current page and appends to it.
	 */
	private boolean isRefreshing;
	/**
	 * Set in onAttach, which runs before onCreateView, so the adapter and preferences built there
	 * get a non-null host.
	 */
	private Activity activity;

	private MyHintProgress progress;
	/**
	 * Holds the stored login JSON under the key "userInfo". It is assigned in onCreateView just
	 * before prepare, so getMyserVice cannot run before that point.
	 */
	private SharedPreferences MyPreferences = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.xlistview, container, false);
		progress = new MyHintProgress();// 进度条
		mListView = (XListView) mView.findViewById(R.id.listview);
		mListView.setPullLoadEnable(true);

		// Built before setAdapter. Its page count and current page supply the pageSize and
		// pageIndex of every request.
		mAdapter = new MyList2Adapter(activity, 1, true, false);

		mListView.setAdapter(mAdapter);
		// The myText view takes the list's place whenever the adapter has no rows.
		mListView.setEmptyView(mView.findViewById(R.id.myText));
		mListView.setXListViewListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// Position 1 maps to the adapter's first service at index 0, so list positions run
				// one ahead of the adapter list.
				bundle.putSerializable("data",
						mAdapter.getServices().get(position - 1));
				Intent intent = new Intent(activity, ForemanActivity.class);
				// The record travels as a Serializable inside a nested bundle under "data", so the
				// receiving activity must unwrap the bundle first.
				intent.putExtra("data", bundle);
				startActivity(intent);
			}
		});
		MyPreferences = activity.getSharedPreferences("wyyf_loginInfo", Context.MODE_PRIVATE);
		prepare();
		return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	public void prepare() {
		isRefreshing = true;
		getMyserVice(activity);
	}

	@Override
	public void onRefresh() {
		isRefreshing = true;
		getMyserVice(activity);
	}

	@Override
	public void onLoadMore() {
		isRefreshing = false;
		getMyserVice(activity);
	}

	/**
	 * Ends both the refresh and load-more indicators and stamps the header with the current time,
	 * for example "14:05:09". It runs once the reply is handled, so no second load starts while
	 * one is in flight.
	 */
	private void onLoad() {
		String currentTime = (new SimpleDateFormat("HH:mm:ss"))
				.format(new Date());
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(currentTime);

	}

	public void getMyserVice(Context context) {
		String userInfoJson = MyPreferences.getString("userInfo", "");
		Gson gson = new Gson();
		UserInfo useringo = gson.fromJson(userInfoJson, UserInfo.class);
		// When the stored entry yields no user, no request is sent and the user is asked to log
		// in. onLoad still closes whichever indicator the gesture opened.
		if (useringo == null) {
			Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
			onLoad();
		} else {

			// Rows parsed from this reply are collected here and reach the adapter only after the
			// whole array has been read.
			final List<IService> services = new ArrayList<IService>();
			if (!Utils.checkNetwork(context)) {
				Toast.makeText(context, "当前网络不可用!", Toast.LENGTH_SHORT).show();
				// When offline the request is skipped, and onLoad closes the indicators so the
				// list does not stay stuck in its loading state.
				onLoad();
			} else {
				RequestParams params = new RequestParams();
				JSONObject json = new JSONObject();
				int page ;
				// For example, a refresh always sends pageIndex 1, while a load-more sends
				// whatever getCurPage returns at that moment.
				if(isRefreshing){
					page=1;
				}else{
					page = mAdapter.getCurPage();
				}
				// Copied now, so the reply clears the rows only if this request was a refresh.
				final boolean refreshing = isRefreshing;
				try {
					json.put("loginflag", useringo.getLoginflag());
					// falgtype is always "6" for this list.
					json.put("falgtype", "6");
					json.put("pageIndex", page);
					json.put("pageSize", mAdapter.getPageCount());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The whole request body travels as one "json" query parameter of a GET.
				params.put("json", json.toString());
				HttpUtil.get(Constant.getMyServiceUrl(), params,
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
										// On success, "result" carries a "last" flag and the
										// "list" array of records.
										json = json.getJSONObject("result");
										boolean isLast = json.getBoolean("last");
										JSONArray array = json.getJSONArray("list");
										for (int i = 0; i < array.length(); i++) {
											IService item = new IService();
											JSONObject itemJson = array
													.getJSONObject(i);
											// Records without ae_st_name are skipped, so a page
											// can add fewer rows than its size.
											if (!itemJson.isNull("ae_st_name")) {
												// ag_st_url, bf_st_id, ae_st_id, ba_st_team_intro
												// and orderNo are read with getString, which throws
												// when a key is absent. That abandons the rest of
												// the reply and leaves the adapter unchanged.
												item.setHeadPath(itemJson.getString("ag_st_url"));
												if (!itemJson.isNull("ba_st_grade")) {
													item.setLevel(itemJson.getString("ba_st_grade"));
												}
												item.setName(itemJson.getString("ae_st_name"));
												if (!itemJson
														.isNull("ordersum")) {
													item.setOrderSum(itemJson
															.getString("ordersum"));
												}
												item.setServiceId(itemJson.getString("bf_st_id"));
												// A missing team count becomes "0", while a missing
												// grade, order sum or pay state is simply left
												// unset.
												if (!itemJson.isNull("ba_st_teamnum")) {
													item.setTeamSum(itemJson
															.getString("ba_st_teamnum"));
												} else {
													item.setTeamSum("0");
												}
												item.setAe_st_id(itemJson.getString("ae_st_id"));
												item.setTeamIntroduction(itemJson.getString("ba_st_team_intro"));
												if(!itemJson.isNull("payState")){
													item.setPayState(itemJson.getString("payState"));
												}
												item.setOrderNo(itemJson.getString("orderNo"));
												services.add(item);
											}
										}

										// A refresh clears the old rows only once a successful
										// reply has been parsed, so a failed refresh keeps the
										// current list.
										if(refreshing){
											mAdapter.clearData();
										}
										if(services!=null){
										mAdapter.addRecord(services);
										}
										// When last is true, load-more is turned off so no page
										// past the end is requested. Any later reply that is not
										// the last page turns it back on.
										if(isLast){
											mListView.setPullLoadEnable(false);
										}else{
											mListView.setPullLoadEnable(true);
										}
									} else {
										// When the server refuses, only its msg is shown. The rows
										// and the load-more state stay as they were.
										Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								Toast.makeText(context, R.string.load_dialog_fwf, Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFinish() {
								// onFinish follows both success and failure, so the progress
								// dismissal and onLoad run once per request.
								super.onFinish();
								if (progress != null) {
									progress.dismiss();
								}
								onLoad();
							}
						});
			}
		}

	}
}
