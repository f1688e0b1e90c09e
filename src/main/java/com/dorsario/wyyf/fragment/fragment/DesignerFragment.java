/*
 * Shows a paged, pull-to-refresh list of service records fetched by GET for the logged-in user,
 * and opens WorkerActivity for a tapped row. prepare (on first load) and onRefresh set
 * isRefreshing to true, and onLoadMore sets it to false, before each calls getMyserVice, which
 * uses the flag to request page 1 or the adapter's current page. The reply either replaces or
 * extends the adapter's rows, and decides whether load-more stays enabled. The adapter, list view,
 * flag and progress hint are static, so they are shared by every instance of this fragment.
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
import com.dorsario.wyyf.fragment.activity.WorkerActivity;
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

public class DesignerFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener{

	private static MyList2Adapter mAdapter;
	private static XListView mListView;
	private static boolean isRefreshing;
	private Activity activity;
	/**
	 * The login preferences must be assigned before prepare runs, because getMyserVice reads
	 * "userInfo" from them.
	 */
	private SharedPreferences MyPreferences = null;
	private static MyHintProgress progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.xlistview, container, false);
		progress = new MyHintProgress();
		mListView = (XListView) mView.findViewById(R.id.listview);
		// Load-more starts enabled; each successful reply then turns it on or off from the
		// server's "last" flag.
		mListView.setPullLoadEnable(true);
		mAdapter = new MyList2Adapter(activity,1,true,true);
		mListView.setAdapter(mAdapter);
		mListView.setEmptyView(mView.findViewById(R.id.myText));
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		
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
		// Only the first load shows the progress hint; pulled refreshes and load-more rely on the
		// list's own indicators.
		progress.initProgress(activity);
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

	// Runs once the reply is handled, so no second load starts while one is in flight.
	private void onLoad() {
		// The stop time, formatted as HH:mm:ss, becomes the list's "last refreshed" label.
		String s = new SimpleDateFormat("HH:mm:ss").format(new Date());
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(s);
	}

	public void getMyserVice(final Context context) {
		
		String str = MyPreferences.getString("userInfo", "");
		Gson gson = new Gson();
		// When no login is stored, the empty-string default parses to null and takes the "please
		// log in" branch.
		final UserInfo useringo = gson.fromJson(str, UserInfo.class);
		
		if (useringo == null) {
			Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
			progress.dismiss();
			onLoad();
		} else {
			final List<IService> services = new ArrayList<IService>();
			if (!Utils.checkNetwork(context)) {
				Toast.makeText(context, "当前网络不可用!", Toast.LENGTH_SHORT).show();
				progress.dismiss();
				onLoad();
			} else {
				RequestParams params = new RequestParams();
				JSONObject json = new JSONObject();
				int page;
				if (isRefreshing) {
					page = 1;
				} else {
					page = mAdapter.getCurPage();
				}
				// Copied now, so the reply clears the rows only if this request was a refresh.
				final boolean refreshing = isRefreshing;
				try {
					json.put("loginflag", useringo.getLoginflag());
					json.put("falgtype", "3");
					json.put("pageIndex", page);
					// The page size comes from the adapter, so the server and the adapter agree on
					// how many rows make one page.
					json.put("pageSize", mAdapter.getPageCount());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				params.put("json", json.toString());
				HttpUtil.get(Constant.getMyServiceUrl(), params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						progress.dismiss();
						onLoad();
						try {
							JSONObject json = new JSONObject(new String(responseBody));
							boolean isSuccess = json.getBoolean("success");
							String msg = json.getString("msg");
							if (isSuccess) {
								json = json.getJSONObject("result");
								boolean isLast = json.getBoolean("last");
								JSONArray array = json.getJSONArray("list");
								IService item;
								for (int i = 0; i < array.length(); i++) {
									item = new IService();
									JSONObject o = array.getJSONObject(i);
									// Rows without ae_st_name are skipped. For the rows kept,
									// ag_st_url, bf_st_id, ae_st_id, ba_st_team_intro and orderNo
									// are read with getString, so one missing key throws and
									// aborts the whole page before any row is added.
									if (!o.isNull("ae_st_name")) {
										item.setHeadPath(o.getString("ag_st_url"));
										if (!o.isNull("ba_st_grade")) {
											item.setLevel(o.getString("ba_st_grade"));
										}
										item.setName(o.getString("ae_st_name"));
										if (!o.isNull("ordersum")) {
											item.setOrderSum(o.getString("ordersum"));
										}
										item.setServiceId(o.getString("bf_st_id"));
										if (!o.isNull("ba_st_teamnum")) {
											item.setTeamSum(o.getString("ba_st_teamnum"));
										}
										item.setAe_st_id(o.getString("ae_st_id"));
										item.setTeamIntroduction(o.getString("ba_st_team_intro"));
										if (!o.isNull("payState")) {
											item.setPayState(o.getString("payState"));
										}
										item.setOrderNo(o.getString("orderNo"));
										services.add(item);
									}
								}
								// Clearing happens only after the whole page has parsed, so a bad
								// reply leaves the current rows in place.
								if (refreshing) {
									mAdapter.clearData();
								}
								if (services != null) {
									mAdapter.addRecord(services);
								}
								// When the server marks this page as the last, pull-to-load is
								// turned off so no request is made past the end.
								if (isLast) {
									mListView.setPullLoadEnable(false);
								} else {
									mListView.setPullLoadEnable(true);
								}
							} else {
								Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						progress.dismiss();
						onLoad();
						Toast.makeText(context, R.string.load_dialog_fwf, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// List positions run one ahead of the adapter's records, so position 1 opens record 0.
		bundle.putSerializable("data", mAdapter.getServices().get(position-1));
		Intent intent = new Intent(activity,WorkerActivity.class);
		intent.putExtra("data", bundle);
		// WorkerActivity receives the record under "data" inside a bundle, plus a type code and
		// the display name and title strings.
		intent.putExtra("type", "8");
		intent.putExtra("name", "预约师傅");
		intent.putExtra("title", "师傅个人信息");
		activity.startActivity(intent);
	}
}
