/*
 * Shows shops in a pull-to-refresh list. Launched with type "MallFragment", it fetches pages from
 * the shops endpoint. Launched with type "SearchPptmGoodsActivity", it first shows the list cached
 * in the application's goodcom map, hides the search entry and titles the header with the keyword.
 * Refresh and load more both go through queryShops, which captures isRefreshing at call time so
 * each response knows whether to replace or append. onSuccessGetInfo turns each page into GoodCom
 * records and stops load more once the server marks a page last. Tapping a row opens that shop's
 * goods.
 */
package com.dorsario.wyyf.fragment.activity.zby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.PptmGoodsAdapter;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.bean.GoodCom;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.ActivityUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.DateTimeUtils;
import com.dorsario.wyyf.fragment.activity.zby.utils.JsonUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.StringUtil;
import com.dorsario.wyyf.utils.CommonUtil;
import com.dorsario.wyyf.utils.MyApplication;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.dorsario.wyyf.view.XListView;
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
 * 配套商家列表
 */
public class PptmGoodsActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener{
	public static final String TAG = "PptmGoodsActivity";
	private MyHintProgress progress;
	private PptmGoodsAdapter adapter;
	private ImageView backBtn;
	private TextView header;
	private TextView dh;
	private XListView list;
	private LinearLayout search;
	private MyApplication app;
	/**
	 * Read from the launching intent and compared with equals in onCreate and prepare, so the
	 * intent must supply it.
	 */
	private String type;
	/**
	 * Set only in search mode. queryShops then sends it as the "name" filter.
	 */
	private String keyword;
	/**
	 * Holds either the cached search results or the most recently parsed page.
	 */
	private List<GoodCom> coms;
	
	/**
	 * true means the next request asks for page 1 and its response replaces the list. false means
	 * it asks for the adapter's current page and its response is appended.
	 */
	private boolean isRefreshing=false;

	/**
	 * 快速滑动时标记适配器繁忙
	 */
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only a fling marks the adapter busy, while idle and touch scrolling clear it. Every
			// state change redraws the rows.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				adapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				adapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				adapter.setFlagBusy(true);
				break;
			default:
				break;
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pptm_goods_activity);
		progress = new MyHintProgress();
		app = (MyApplication) getApplication();
		backBtn = (ImageView) findViewById(R.id.backBtn);
		search = (LinearLayout) findViewById(R.id.linear_ss);
		header = (TextView) findViewById(R.id.header_title);
		dh = (TextView) findViewById(R.id.dh);
		list = (XListView) findViewById(R.id.pptm_list);
		adapter = new PptmGoodsAdapter(PptmGoodsActivity.this);
		list.setAdapter(adapter);
		list.setXListViewListener(PptmGoodsActivity.this);
        list.setEmptyView(findViewById(R.id.myText));
        list.setPullLoadEnable(true);
        list.setPullRefreshEnable(true);
        list.setOnItemClickListener(this);
		backBtn.setOnClickListener(this);
		search.setOnClickListener(this);
		
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		// Search mode swaps the search bar and the "dh" view for a header built from the keyword.
		if (type.equals("SearchPptmGoodsActivity")) {
			search.setVisibility(View.GONE);
			dh.setVisibility(View.GONE);
			header.setVisibility(View.VISIBLE);
			keyword = intent.getStringExtra("keyword");
			header.setText(keyword+"相关商家");
		}
		prepare();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * 加载商家列表或搜索结果
	 */
	private void prepare() {
		// Only the mall entry fetches page 1 at start. Every other type shows the cached search
		// list without a request, although later pulls still query with the keyword.
		if (type.equals("MallFragment")) {
			isRefreshing=true;
			queryShops();
		}else {
			coms=app.getGoodcom().get("SearchPptmGoodsActivity");
			adapter.addRecord(coms);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		GoodCom com = (GoodCom) list.getItemAtPosition(arg2);
		Intent intent = new Intent(PptmGoodsActivity.this, ComOfGoodsActivity.class);
		intent.putExtra("id", com.getBb_st_id());
		intent.putExtra("name", com.getBb_st_name());
		startActivity(intent);
	}
	
	/**
	 * list停止刷新
	 */
	private void onLoad() {
	    // Called right after queryShops starts the request, so the refresh and load more
	    // indicators stop before the response arrives.
	    list.stopRefresh();
	    list.stopLoadMore();
	    list.setRefreshTime(DateTimeUtils.now2StrDateTime());
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		isRefreshing=true;
		queryShops();
		onLoad();
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		isRefreshing=false;
		queryShops();
		onLoad();
	}
	
	/**
	 * 网络获取列表信息
	 */
	private void queryShops() {
		if(!checkNetwork()){
			Toast.makeText(PptmGoodsActivity.this, "加载失败，网络出现异常！", Toast.LENGTH_SHORT).show();
		}else {
			// Copies the flag into a final local that goes with this request. If a refresh is
			// followed by a load more before its reply, the refresh reply still replaces the list.
			final boolean refreshing = isRefreshing;
			RequestParams params = new RequestParams();
			try {
				Map<String, Object> map = new HashMap<String, Object>();
				// A refresh asks for page 1. Load more asks for the adapter's current page, and
				// the page size also comes from the adapter.
				int pageIndex = refreshing?1:adapter.getCurPage();
				if (type.equals("SearchPptmGoodsActivity")) {
					map.put("name", keyword);
				}
				map.put("pageIndex", pageIndex);
				map.put("pageSize", adapter.getPageCount());
				String jsons = JsonUtil.setJosn(map).toString();
				params.put("json", jsons);
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpUtil.post(Constant.getShops(), params, new AsyncHttpResponseHandler() {
			    @Override
			    public void onStart() {
			    	if (!CommonUtil.checkNetState(PptmGoodsActivity.this)) {
						Toast.makeText(PptmGoodsActivity.this, "请检查网络是否已连接",
								Toast.LENGTH_LONG).show();
					} else {
						progress.initProgress(PptmGoodsActivity.this);
					}
			    }

			    @Override
			    public void onSuccess(int i, Header[] headers, byte[] bytes) {
			    	try {
						onSuccessGetInfo(new String(bytes, getCharset()), refreshing);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
			    }

			    @Override
			    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			    	Toast.makeText(PptmGoodsActivity.this,
							R.string.load_dialog_fwf, Toast.LENGTH_SHORT)
							.show();
			    }
			    
				@Override
				public void onFinish() {
					super.onFinish();
					progress.dismiss();
				}
			});
		}
	}
	/**
	 * 处理商家列表信息
	 * @param json
	 */
	private void onSuccessGetInfo(String json, boolean refreshing) {
		if (null != json && !"".equals(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				String success = jsonObject.get("success").toString();
				String msg = jsonObject.get("msg").toString();

				if (null != success && success.equals("true")) {
					// Expects result to be an object holding a boolean "last" and an array "list".
					// Either one missing throws, and the exception is only printed.
					String result = jsonObject.get("result").toString();
					JSONObject pages = new JSONObject(result); 
					boolean isLast = pages.getBoolean("last");
					if (StringUtil.isNotBlank(result)) {
						JSONArray jsonArray = pages.getJSONArray("list");
						coms = new ArrayList<GoodCom>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item = (JSONObject) jsonArray.opt(i);
							GoodCom com = new GoodCom();
							// bb_st_userid is read with getString, so a row without it throws and
							// the whole page is dropped.
							com.setBb_st_id(item.getString("bb_st_userid"));
							// A missing optional field is skipped and stays unset.
							if (item.optString("ae_st_name", null)!=null) {
								com.setBb_st_name(item.getString("ae_st_name"));
							}
							if (item.optString("ag_st_url", null)!=null) {
								com.setBb_st_picurl(item.getString("ag_st_url"));
							}
							if (item.optString("bb_nm_jjpm", null)!=null) {
								com.setBb_nm_jjpm(item.getString("bb_nm_jjpm"));
							}
							if (item.optString("bb_st_shopinfo", null)!=null) {
								com.setBb_st_shopinfo(item.getString("bb_st_shopinfo"));
							}
							if (item.optString("bb_nm_clicks", null)!=null) {
								com.setBb_nm_clicks(item.getString("bb_nm_clicks"));
							}
							coms.add(com);
						}
						// A refresh clears the adapter before adding rows, so an empty first page
						// leaves the list empty and shows the empty view.
						if (refreshing) {
							adapter.clearData();
							adapter.notifyDataSetChanged();
						}
						if (null!=coms&&coms.size()>0) {
							adapter.addRecord(coms);
							adapter.notifyDataSetChanged();
						}
						// A last page disables pull to load, and any other page re-enables it.
						if (isLast) {
							list.setPullLoadEnable(false);
						} else {
							list.setPullLoadEnable(true);
						}
					} else {
						Toast.makeText(PptmGoodsActivity.this, "广告信息为空", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(PptmGoodsActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(PptmGoodsActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 处理事件
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Without a network only the back button still works; the search entry shows the toast.
		if(id != R.id.backBtn && !checkNetwork()){
			Toast.makeText(PptmGoodsActivity.this, "网络出现异常", Toast.LENGTH_SHORT).show();
		}else {
			switch (id) {
			case R.id.backBtn:
				finish();
				break;
			case R.id.linear_ss:
				ActivityUtil.next(PptmGoodsActivity.this, SearchPptmGoodsActivity.class);
				break;
			}
		}
	}
}
