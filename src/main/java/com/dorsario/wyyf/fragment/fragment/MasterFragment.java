/*
 * Lists the logged-in user's services in a pull-to-refresh XListView, pages them from the server
 * and opens a detail screen on tap. Creating the view, pulling down and pulling up all lead into
 * getMyserVice, where isRefreshing chooses between reloading page 1 and fetching the adapter's
 * current page. The reply is parsed into IService rows and appended to the adapter, and onFinish
 * then dismisses the progress hint and resets the list's indicators. The adapter, list, progress
 * hint and refresh flag are static, so they are shared by every instance of this class. onAttach
 * must run before onCreateView, because the stored activity builds the adapter and reads the
 * preferences.
 */
package com.dorsario.wyyf.fragment.fragment;

import android.annotation.SuppressLint;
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
import com.dorsario.wyyf.fragment.activity.DesignItemActivity;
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

@SuppressLint("NewApi")
public class MasterFragment extends Fragment  implements XListView.IXListViewListener,AdapterView.OnItemClickListener{
	private static MyList2Adapter mAdapter;
	private static XListView mListView;
	private Activity activity;
	private static boolean isRefreshing;
	private SharedPreferences MyPreferences = null;
	private static MyHintProgress progress;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.xlistview, container, false);
		progress = new MyHintProgress();
		mListView = (XListView) mView.findViewById(R.id.listview);
		mListView.setPullLoadEnable(true);
		mAdapter = new MyList2Adapter(activity, 0, false, true);
		mListView.setAdapter(mAdapter);
		mListView.setEmptyView(mView.findViewById(R.id.myText));
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		
		// Login data is read from the wyyf_loginInfo preferences as a Gson-serialized UserInfo
		// under the key userInfo; both the request and item taps read it from here.
		MyPreferences = activity.getSharedPreferences("wyyf_loginInfo",
				Activity.MODE_PRIVATE);
		
		prepare();
		return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	public void prepare() {
		// The first load counts as a refresh, so it asks for page 1 and replaces any existing
		// rows.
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
		// Load-more sends the adapter's current page instead of page 1 and keeps the rows already
		// shown.
		isRefreshing = false;
		getMyserVice(activity);
		
	}

	// Runs once the reply is handled, so no second load starts while one is in flight.
	private void onLoad() {
		String date = new SimpleDateFormat("HH:mm:ss").format(new Date());
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(date);
	}

	public void getMyserVice(final Context context) {
		String useringoStr = MyPreferences.getString("userInfo", "");
		Gson gson = new Gson();
		final UserInfo useringo = gson.fromJson(useringoStr, UserInfo.class);

		// If no user can be parsed from the stored text, useringo is null and the method stops
		// with a login prompt before any request is made.
		if (useringo == null) {
			Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
			// The list indicators are also reset on each early return, so a pull gesture does not
			// keep spinning.
			onLoad();
			return;
		}
		
		final List<IService> list = new ArrayList<IService>();
		if (!Utils.checkNetwork(context)) {
			Toast.makeText(context, "当前网络不可用!", Toast.LENGTH_SHORT).show();
			onLoad();
			return;
		}
		
		RequestParams params = new RequestParams();
		
		JSONObject json = new JSONObject();
		// Example: a load-more when getCurPage() returns 3 sends pageIndex 3, while any refresh
		// sends 1.
		int pageIndex = isRefreshing ? 1 : mAdapter.getCurPage();
		// Copied now, so the reply clears the rows only if this request was a refresh.
		final boolean refreshing = isRefreshing;
		try {
			json.put("loginflag", useringo.getLoginflag());
			json.put("falgtype", "2");
			json.put("pageIndex", pageIndex);
			json.put("pageSize", mAdapter.getPageCount());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		params.put("json", json.toString());
		
		HttpUtil.post(Constant.getMyServiceUrl(), params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				progress.initProgress(activity);
				
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				
				try {
					
					JSONObject json = new JSONObject(new String(arg2));
					
					boolean isSuccess = json.getBoolean("success");
					String msg = json.getString("msg");
					if (isSuccess) {
						json = json.getJSONObject("result");
						boolean isLast = json.getBoolean("last");
						JSONArray array = json.getJSONArray("list");
						
						for (int i = 0; i < array.length(); i++) {
							IService item = new IService();
							JSONObject o = array.getJSONObject(i);
							// Rows without ae_st_name are dropped. The other fields read with
							// getString are required, and a missing one throws; the whole page is
							// then lost, because rows reach the adapter only after the loop.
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
								list.add(item);
							}
							
						}
						
						if (refreshing) {
							mAdapter.clearData();
						}

						if (list != null) {
							mAdapter.addRecord(list);
						}
						
						 // The server's last flag turns pull-up loading off on the final page and
						 // back on otherwise.
						 if (isLast) {
							 mListView.setPullLoadEnable(false);
						 } else {
							 mListView.setPullLoadEnable(true);
						 }
						 
					} else {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT) .show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Toast.makeText(context, R.string.load_dialog_fwf, Toast.LENGTH_SHORT).show();
				
			}
			
			@Override
			public void onFinish() {
				// The handler runs this after either success or failure, so the progress hint and
				// the pull indicators are cleared in both cases.
				super.onFinish();
				
				if (progress != null) {
					progress.dismiss();
				}
				onLoad();
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(activity, DesignItemActivity.class);
		// The clicked position is shifted down by one before indexing the adapter's services, so
		// position 1 opens the first service.
		intent.putExtra("ae_id", mAdapter.getServices().get(position-1).getAe_st_id());
		intent.putExtra("bf_id", mAdapter.getServices().get(position-1).getServiceId());
		String useringoStr = MyPreferences.getString("userInfo", "");
		Gson gson = new Gson();
		// The user is parsed again here and has to exist, because its loginflag is passed on to
		// DesignItemActivity.
		UserInfo useringo = gson.fromJson(useringoStr, UserInfo.class);
		intent.putExtra("loginflag", useringo.getLoginflag());
		startActivity(intent);
	}

}
