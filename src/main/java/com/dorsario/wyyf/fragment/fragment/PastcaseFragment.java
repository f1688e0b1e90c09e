/*
 * Lists the service cases of one IService in a paged pull-to-refresh XListView. onCreateView
 * builds the adapter and calls prepare for the first page; onRefresh asks for page 1 and replaces
 * the list once data arrives, while onLoadMore asks for the adapter's current page and appends.
 * getServiceCaseTask sends service id, page and page size as one JSON parameter, parses the reply
 * into ServiceCase objects and turns further loading off when the server marks the last page. The
 * static isRefreshing flag is copied into a final local before each request, so the callback uses
 * the mode in force when it was sent.
 */
package com.dorsario.wyyf.fragment.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.PastcaseAdapter;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.model.IService;
import com.dorsario.wyyf.model.ServiceCase;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.dorsario.wyyf.utils.Utils;
import com.dorsario.wyyf.view.XListView;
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

/**
 * 历史案例片段
 */
public class PastcaseFragment extends Fragment implements XListView.IXListViewListener {

	/**
	 * Set only through the constructor; each request sends its service id.
	 */
	private IService service; 
	/** 自定义XListView */
	private XListView mListView;
	/** 适配器 */
	private PastcaseAdapter mAdapter;
	/** 是否下拉刷新 */
	private static boolean isRefreshing;
	/** Activity */
	private Activity activity;
	private MyHintProgress progress;

	public PastcaseFragment(IService service) {
		super();
		this.service = service;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.xlistview, container, false);
		progress = new MyHintProgress();
		mListView = (XListView) mView.findViewById(R.id.listview);
		// 是否可以上拉刷新  
		mListView.setPullLoadEnable(true);
		mAdapter = new PastcaseAdapter(activity);
		mListView.setAdapter(mAdapter);
		mListView.setEmptyView(mView.findViewById(R.id.myText));
		mListView.setXListViewListener(this);
		prepare();
		return mView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	/**
	 * 开始下载数据
	 */
	private void prepare() {
		isRefreshing = true;
		progress.initProgress(activity);
		//下载数据
		getServiceCaseTask(activity);
		// onLoad runs right after the request is sent, not after the reply, so the pull indicators
		// stop at once.
		onLoad();
	}

	@Override
	public void onRefresh() {
		isRefreshing = true;
		getServiceCaseTask(activity);
		onLoad();
	}

	@Override
	public void onLoadMore() {
		isRefreshing = false;
		//下载数据
		getServiceCaseTask(activity);
		onLoad();
	}

	/**
	 * 停止刷新数据
	 */
	private void onLoad() {
		// The header shows the time in HH:mm:ss form, e.g. "14:05:09".
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String str = sdf.format(new Date());
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(str);
	}

	/**
	 * 服务案例界面下载数据
	 */
	private void getServiceCaseTask(final Context context) {
		// 检测网络
		if (!Utils.checkNetwork(context)) {
			Toast.makeText(context, "当前网络不可用!", Toast.LENGTH_SHORT).show();
			progress.dismiss();
			return;
		}
		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject();
		// Refreshing always asks for page 1; loading more asks for the adapter's current page,
		// with the adapter's page size either way.
		int page = 1;// 当前页码
		int count = mAdapter.getPageCount();// 每页数据条数
		final boolean refreshing = isRefreshing;
		// 下拉刷新
		if (isRefreshing) {
			page = 1;
		}
		// 其它情况查询下一页数据
		else {
			page = mAdapter.getCurPage();
		}
		try {
			json.put("bd_st_bbid", service.getServiceId());
			json.put("pageIndex", page);
			json.put("pageSize", count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// All values travel as one "json" parameter, e.g.
		// {"bd_st_bbid":id,"pageIndex":1,"pageSize":count}.
		params.put("json", json.toString());
		HttpUtil.get(Constant.getServiceCaseUrl(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The progress hint is dismissed on success, on failure, and when there is no
				// network.
				progress.dismiss();
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					boolean isSuccess = json.getBoolean("success");
					String msg = json.getString("msg");
					if (isSuccess) {
						List<ServiceCase> serviceCases = new ArrayList<ServiceCase>();
						json = json.getJSONObject("result");
						boolean isLast = json.getBoolean("last");
						JSONArray array = json.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							ServiceCase item = new ServiceCase();
							JSONObject o = (JSONObject) array.opt(i);
							item.setCaseId(o.getString("bd_st_id"));
							item.setCaseName(o.getString("bd_st_name"));
							item.setArea(o.getString("bd_st_area"));
							item.setTime(o.getString("bd_dt_time"));
							item.setMoney(o.getString("bd_st_money"));
							item.setRemark(o.getString("bd_st_remark"));
							item.setAg_st_url(o.getString("ag_st_url"));
							serviceCases.add(item);
						}
						// The old rows are cleared only after a successful refresh reply, so a
						// failed refresh keeps the current list.
						if (refreshing) {
							mAdapter.clearData();
						}
						if (serviceCases != null) {
							mAdapter.addRecord(serviceCases);
						}
						// 设置是否可以上拉刷新
						if (isLast) {
							mListView.setPullLoadEnable(false);
						} else {
							mListView.setPullLoadEnable(true);
						}
					} else {
						// When "success" is false, the server's "msg" text is shown.
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				progress.dismiss();
				Toast.makeText(context, R.string.load_dialog_fwf,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

}
