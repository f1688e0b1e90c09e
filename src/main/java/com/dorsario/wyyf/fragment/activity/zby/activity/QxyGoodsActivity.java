/*
 * Lists flash-sale goods on an XListView with pull-to-refresh and load-more. Both gestures set
 * isRefreshing and call queryGoods, which requests page 1 on refresh and the adapter's current
 * page otherwise. The response is parsed into Good objects and appended through addRecord, after a
 * clear on refresh, and the last flag switches load-more off. Tapping a row opens
 * GoodsDetailActivity with type 0 or 2, depending on whether the sale end time has passed.
 */
package com.dorsario.wyyf.fragment.activity.zby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.GoodsItemAdapter;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.bean.Good;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.DateTimeUtils;
import com.dorsario.wyyf.fragment.activity.zby.utils.JsonUtil;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.dorsario.wyyf.view.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 限时抢购商品列表（与商城页的抢购列表相同的接口和适配器）
 */
public class QxyGoodsActivity extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	private XListView list;
	private GoodsItemAdapter adapter;
	private MyHintProgress progress;
	/**
	 * Chooses between refresh and load-more for the request and its response. The handler reads
	 * this field when the response arrives, so a newer gesture in between changes how an older
	 * response is applied.
	 */
	private boolean isRefreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qxy_goods_activity);
		setHeader("限时抢购", R.id.title);
		setBack(this, R.id.go_back);
		progress = new MyHintProgress();
		list = (XListView) findViewById(R.id.goods_list);
		adapter = new GoodsItemAdapter(this, "1");
		list.setAdapter(adapter);
		list.setEmptyView(findViewById(R.id.myText));
		list.setXListViewListener(this);
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		list.setOnItemClickListener(this);
		// The first load runs as a refresh, so it requests page 1 and clears any existing rows.
		onRefresh();
	}

	/** 抢购商品列表 */
	private void queryGoods() {
		if (!checkNetwork()) {
			showToast(getString(R.string.jiancha));
			return;
		}
		RequestParams params = new RequestParams();
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			// After a refresh, clearData resets the adapter page to 1 and a non-empty addRecord
			// moves it to 2, so the next load-more asks for page 2.
			map.put("pageIndex", isRefreshing ? 1 : adapter.getCurPage());
			map.put("pageSize", adapter.getPageCount());
			map.put("bg_st_fbtpe", "2");
			params.put("json", JsonUtil.setJosn(map).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.post(Constant.getActivityGoods(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				progress.initProgress(QxyGoodsActivity.this);
			}

			@Override
			public void onSuccess(int code, Header[] headers, byte[] bytes) {
				try {
					JSONObject json = new JSONObject(new String(bytes, getCharset()));
					String msg = json.get("msg").toString();
					// success is compared as text, so either a boolean true or the string "true"
					// passes.
					if (!json.get("success").toString().equals("true")) {
						showToast(msg);
						return;
					}
					JSONObject pages = json.getJSONObject("result");
					boolean isLast = pages.getBoolean("last");
					JSONArray array = pages.getJSONArray("list");
					List<Good> goods = new ArrayList<Good>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						Good good = new Good();
						good.setId(o.getString("bg_st_id"));
						good.setGoodName(o.getString("bg_st_name"));
						good.setPrice(o.getString("bp_st_spprice"));
						good.setOuterPrice(o.getString("bg_st_pricezg"));
						good.setShopId(o.getString("bg_st_bbid"));
						good.setGoodsType(o.getString("bp_st_spsl"));
						good.setTj_starttime(o.getString("bo_dt_startDate"));
						good.setTj_endtime(o.getString("bo_dt_endDate"));
						good.setGoodsUrl(o.getString("bg_st_img1"));
						goods.add(good);
					}
					// On refresh, the old rows and page counter are dropped only after the new
					// page has parsed fully, so a malformed response keeps the current list.
					if (isRefreshing) {
						adapter.clearData();
						adapter.notifyDataSetChanged();
					}
					// An empty page is never passed to addRecord, so the page counter does not
					// advance past a page that returned nothing.
					if (goods.size() > 0) {
						adapter.addRecord(goods);
					}
					// A last page disables load-more, and a refresh that returns a page that is
					// not the last enables it again.
					list.setPullLoadEnable(!isLast);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int code, Header[] headers, byte[] bytes, Throwable throwable) {
				showToast(getString(R.string.load_dialog_fwf));
			}

			@Override
			public void onFinish() {
				progress.dismiss();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Resolves the row through the ListView, which accounts for any header views, rather than
		// indexing the adapter directly.
		Good good = (Good) list.getItemAtPosition(position);
		Intent t = new Intent(this, GoodsDetailActivity.class);
		t.putExtra("id", good.getId());
		// 按结束时间区分：进行中 "0"，已结束 "2"
		long end = DateTimeUtils.strDateTime2Date(good.getTj_endtime()).getTime();
		t.putExtra("type", end > System.currentTimeMillis() ? "0" : "2");
		startActivity(t);
	}

	/** 加载完成 */
	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime(DateTimeUtils.now2StrDateTime());
	}

	@Override
	public void onRefresh() {
		isRefreshing = true;
		queryGoods();
		// queryGoods only starts the request through an asynchronous handler, so onLoad stops the
		// pull indicators and stamps the refresh time right away rather than when the response
		// arrives.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		isRefreshing = false;
		queryGoods();
		onLoad();
	}
}
