/*
 * Lists user reviews of one product, read from the "goodId" intent extra, in an XListView that
 * pages with pull-to-refresh and pull-to-load-more. onRefresh, onLoadMore and the first load in
 * onCreate each set isRefreshing and then call getServicePostTask. That method requests page 1 or
 * the adapter's current page, ten items per page. Each reply's reviews are parsed into ServicePost
 * objects and appended, with the adapter cleared first on a refresh. Load-more is turned off once
 * the server marks a page as last, and onLoad stops both list indicators and records the refresh
 * time.
 */
package com.dorsario.wyyf.fragment.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.UserReviewsAdapter;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.model.ServicePost;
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
 * 商品评价
 */
public class GoodsEvaluteActivity extends BaseActivity implements XListView.IXListViewListener {
	
	private ImageView go_back;
	
	/**
	 * This flag is static, so all instances share it. It decides whether to request page 1 and,
	 * as the request copies it, whether that request's reply clears the adapter.
	 */
	private static boolean isRefreshing = false;
	
	XListView mListView;
	UserReviewsAdapter mAdapter;

	String goodId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsevalute);
		setHeader("评价", R.id.title);
		
		go_back = (ImageView) findViewById(R.id.go_back);
		go_back.setVisibility(View.VISIBLE);
		go_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GoodsEvaluteActivity.this.finish();
			}
		});
		
		goodId = getIntent().getStringExtra("goodId");
		mListView = (XListView) findViewById(R.id.goods_list);
		mListView.setPullLoadEnable(true);	//启用上拉加载
		mListView.setEmptyView(findViewById(R.id.myText));	//空数据
		mAdapter = new UserReviewsAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);

		// prepare loads the first page as a refresh.
		prepare();
	}
	
	private void prepare() {
		isRefreshing = true;
		getServicePostTask();
	}
	
	private void getServicePostTask() {
		// Without a network, only a toast appears and no request is sent. Otherwise onLoad runs
		// when the reply arrives, so the indicators stop and the time is set only then.
		if (!Utils.checkNetwork(context)) {
			Toast.makeText(context, "当前网络不可用!", Toast.LENGTH_SHORT).show();
			onLoad();
		} else {
			RequestParams params = new RequestParams();
			JSONObject json = new JSONObject();
			final boolean refreshing = isRefreshing;
			int page;
			if (isRefreshing) {
				page = 1;
			} else {
				page = mAdapter.getCurPage();
			}
			try {
				json.put("be_st_bgid", goodId);
				json.put("pageIndex", page);
				// Ten reviews per page.
				json.put("pageSize", 10);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put("json", json.toString());

			HttpUtil.get("http://www.app-server.example/services/getUserAssessList",
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] headers,
								byte[] arg2) {
							// onLoad runs before parsing, so the indicators stop even if the reply
							// cannot be parsed.
							onLoad();
							try {
								JSONObject json = new JSONObject(new String(
										arg2));
								boolean isSuccess = json.getBoolean("success");
								String msg = json.getString("msg");
								if (isSuccess) {
									List<ServicePost> posts = new ArrayList<ServicePost>();
									json = json.getJSONObject("result");
									boolean isLast = json.getBoolean("last");
									JSONArray array = json.getJSONArray("list");
									// Each list entry must have ae_st_name, be_st_content and
									// be_dt_addDate. A missing key throws, and the catch below
									// drops the whole page, so nothing is added.
									for (int i = 0; i < array.length(); i++) {
										ServicePost post = new ServicePost();
										JSONObject obj = array.getJSONObject(i);
										post.setName(obj.getString("ae_st_name"));
										post.setContent(obj.getString("be_st_content"));
										post.setTime(obj.getString("be_dt_addDate"));
										posts.add(post);
									}
									// The adapter is cleared only at this point, after parsing has
									// succeeded, so the old rows stay visible until the new page
									// is ready.
									if (refreshing) {
										mAdapter.clearData();
									}
									if (posts != null) {
										mAdapter.addRecord(posts);
									}
									// The server's last flag decides whether pull-to-load stays
									// available.
									if (isLast) {
										mListView.setPullLoadEnable(false);
									} else {
										mListView.setPullLoadEnable(true);
									}
								} else {
									Toast.makeText(GoodsEvaluteActivity.this,
											msg, Toast.LENGTH_SHORT).show();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							onLoad();
							Toast.makeText(GoodsEvaluteActivity.this,
									R.string.load_dialog_fwf,
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	@Override
	public void onRefresh() {
		isRefreshing = true;
		getServicePostTask();
	}

	@Override
	public void onLoadMore() {
		isRefreshing = false;
		getServicePostTask();
	}

	/**
	 * Stops both the header and footer indicators, whichever one was active, and shows the current
	 * time as HH:mm:ss, e.g. 14:05:09, as the last refresh time.
	 */
	private void onLoad() {
		String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(time);
	}
}
