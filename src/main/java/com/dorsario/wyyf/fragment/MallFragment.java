/*
 * Shows the mall page: an auto-sliding banner and three shortcut images sit in a header above a
 * pull-to-refresh goods list. onCreateView builds the views and starts two independent POST
 * requests. initViewPager fetches the banner entries into mShopList, and the pager gets its
 * adapter only after that request succeeds. queryGoods fetches one page of goods, and
 * onSuccessGetInfo either replaces or extends the adapter's rows, depending on isRefreshing. That
 * flag is shared state: it is read when the response arrives, not when the request was sent.
 * Tapping a row opens the detail screen, and tapping a banner page follows the JSON stored in its
 * view tag.
 */
package com.dorsario.wyyf.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.GoodsItemAdapter;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.zby.activity.ComOfGoodsActivity;
import com.dorsario.wyyf.fragment.activity.zby.activity.GoodsActivity;
import com.dorsario.wyyf.fragment.activity.zby.activity.GoodsDetailActivity;
import com.dorsario.wyyf.fragment.activity.zby.activity.PptmGoodsActivity;
import com.dorsario.wyyf.fragment.activity.zby.activity.QxyGoodsActivity;
import com.dorsario.wyyf.fragment.activity.zby.bean.Good;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.ActivityUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.DateTimeUtils;
import com.dorsario.wyyf.fragment.activity.zby.utils.JsonUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.StringUtil;
import com.dorsario.wyyf.model.MainShopList;
import com.dorsario.wyyf.utils.BasicUtil;
import com.dorsario.wyyf.utils.CommonUtil;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.dorsario.wyyf.view.XListView;
import com.dorsario.wyyf.viewpager.AutoSlideViewPageAdapter;
import com.dorsario.wyyf.viewpager.AutoSlideViewPager;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：商城
 */
public class MallFragment extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	public static final String TAG = "MallFragment";

	/**
	 * Set in onAttach, which runs before onCreateView, so every view, request and Intent built
	 * here can use it.
	 */
	private Activity activity; // 宿主Activity

	private XListView list;
	private GoodsItemAdapter adapter;
	private MyHintProgress progress;
	private AutoSlideViewPager view_pager;

	private List<ImageView> mImageViews;
	private ImageView qxy, pptm, jjsc;
	private TextView title;

	private List<Good> qggoods; // 商品列表
	/**
	 * When true, the next request asks for page 1 and its response clears the list before adding
	 * rows; when false, rows are appended.
	 */
	private boolean isRefreshing = false; // 是否刷新列表
	/**
	 * Number of banner entries in the last banner response; getData sets it.
	 */
	private int countum;
	/**
	 * Picture paths relative to the site root, one per banner entry at the same index as
	 * mShopList's result list.
	 */
	private String[] img;

	BitmapUtils bitmapUtils;
	/**
	 * Kept after the banner response so MyAdapter can read each entry's click data by page
	 * position.
	 */
	private MainShopList mShopList;

	// 快速滑动时通知适配器暂停加载
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only a fling marks the adapter busy. An idle or touch-scroll state clears the flag,
			// so rows drawn while busy can be redrawn once the fling ends.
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
			// Runs on every state change so that visible rows are rebound with the new busy flag.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.homepage_activity, container,
				false);
		// The layout's shortcut row calls HomePageActivity's doClick; here the header's row serves.
		mView.findViewById(R.id.linear).setVisibility(View.GONE);
		// Safe to build from activity here because onAttach has already stored it.
		bitmapUtils = new BitmapUtils(this.activity);
		title = (TextView) mView.findViewById(R.id.title);
		title.setText(getString(R.string.main_mall));
		// 初始化Progressbar
		progress = new MyHintProgress();
		// Inflated with no parent; it is only attached later, as the list header.
		LinearLayout hearder = (LinearLayout) inflater.inflate(
				R.layout.homepage_title, null);
		view_pager = (AutoSlideViewPager) hearder
				.findViewById(R.id.view_pager);
		// Only sends the request. Until it succeeds the pager has no adapter, and the
		// onResume/onPause slide calls act on an empty pager.
		initViewPager();
		qxy = (ImageView) hearder.findViewById(R.id.qxy);
		qxy.setOnClickListener(this);
		pptm = (ImageView) hearder.findViewById(R.id.pptm);
		pptm.setOnClickListener(this);
		jjsc = (ImageView) hearder.findViewById(R.id.jjsc);
		jjsc.setOnClickListener(this);

		// 设置列表相关属性
		list = (XListView) mView.findViewById(R.id.list);
		// The header takes position 0, so goods rows start at position 1 in click callbacks.
		list.addHeaderView(hearder);
		adapter = new GoodsItemAdapter(this.activity, "1");
		list.setAdapter(adapter);
		list.setXListViewListener(this);
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		list.setOnItemClickListener(this);
		// Loads page 1 as soon as the view exists.
		prepare();
		return mView;
	}

	private void initViewPager() {
		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject();
		try {
			json.put("istop", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("json", json.toString());
		HttpUtil.post("http://www.mall.example/services/getMainShopList",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						// Only warns; the request is still sent and will usually end in onFailure.
						if (!CommonUtil.checkNetState(MallFragment.this.activity)) {
							Toast.makeText(MallFragment.this.activity,
									"请检查网络是否已连接", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							// The body is decoded with the platform default charset. Any parse or
							// adapter error is printed and shown as a failed load, and the pager is
							// left without pages.
							mShopList = BasicUtil
									.getShopList(new String(responseBody));
							// Must run before setAdapter, because MyAdapter reads mImageViews for
							// its page count and img for each picture.
							getData();
							view_pager.setAdapter(new MyAdapter());
							view_pager.setIntervalTime(3000);
							view_pager.setAutoScrollDurationFactor(8);
							view_pager.setSwipeScrollDurationFactor(1.0);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(MallFragment.this.activity,
									R.string.load_dialog_fwf, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(MallFragment.this.activity,
								R.string.load_dialog_fwf, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	protected void getData() {
		// For example, 3 entries give img of length 3 and three pager pages.
		countum = mShopList.getResult().size();
		img=new String[countum];
		for (int i = 0; i < img.length; i++) {
			String pic = mShopList.getResult().get(i).getBj_st_picurl();
			img[i] = pic;
		}
		mImageViews = new ArrayList<ImageView>();
		// Only the size of this list is read, by MyAdapter.getPageCount.
		for (int i = 0; i < countum; i++) {
			ImageView imageView = new ImageView(this.activity);
			mImageViews.add(imageView);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onPause() {
		super.onPause();
		// 停止轮播
		view_pager.stopSlide();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 开启轮播
		view_pager.startSlide();
	}

	/** 加载数据前准备 */
	private void prepare() {
		// Makes the first load request page 1 and replace anything in the adapter.
		isRefreshing = true;
		queryGoods();
	}

	/** 商品列表 */
	private void queryGoods() {
		// 检测网络是否可用
		if (!checkNetwork()) {
			Toast.makeText(activity, R.string.jiancha, Toast.LENGTH_SHORT)
					.show();
			// Returns before any request, so no progress dialog appears and the list keeps its old
			// rows.
			return;
		}
		RequestParams params = new RequestParams();
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			// A refresh always asks for page 1; a load-more asks for the adapter's current page,
			// so the adapter is expected to advance that value as it adds records.
			map.put("pageIndex", isRefreshing ? 1 : adapter.getCurPage());
			map.put("pageSize", adapter.getPageCount());
			map.put("bg_st_fbtpe", "2");
			String jsons = JsonUtil.setJosn(map).toString();
			params.put("json", jsons);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		HttpUtil.post(Constant.getActivityGoods(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {

						// Shown for each request; onFinish dismisses it after either success or
						// failure.
						progress.initProgress(activity);
					}

					@Override
					public void onSuccess(int code, Header[] headers,
							byte[] bytes) {
						try {
							// Decoded with the handler's charset, unlike the banner response,
							// which uses the platform default.
							onSuccessGetInfo(new String(bytes, getCharset()));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {
						Toast.makeText(activity, R.string.load_dialog_fwf,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (progress != null) {
							progress.dismiss();
						}
					}
				});
	}

	/** 商品列表返回 */
	private void onSuccessGetInfo(String info) {
		// An empty body counts as a failed query.
		if (info == null || "".equals(info)) {
			Toast.makeText(activity, R.string.chaxun_sb, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(info);
			// A missing "success" or "msg" key throws JSONException; it is printed and nothing is
			// shown.
			String success = jsonObject.get("success").toString();
			String msg = jsonObject.get("msg").toString();

			// Compared as text, so both a JSON boolean true and the string "true" pass.
			if (success == null || !success.equals("true")) {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				return;
			}

			String result = jsonObject.get("result").toString();
			JSONObject pages = new JSONObject(result);
			// "last" is read before the blank check, so a result without it aborts the whole page.
			boolean isLast = pages.getBoolean("last");
			// 判断是否为空
			if (StringUtil.isNotBlank(result)) {
				JSONArray jsonArray = pages.getJSONArray("list");
				// A new list for each response, so rows are never added twice.
				qggoods = new ArrayList<Good>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
					Good good = new Good();
					// Any missing key throws before the adapter is touched, so a page with one bad
					// item adds no rows at all.
					good.setId(jsonObject2.getString("bg_st_id"));
					good.setGoodName(jsonObject2.getString("bg_st_name"));
					good.setPrice(jsonObject2.getString("bp_st_spprice"));
					good.setOuterPrice(jsonObject2.getString("bg_st_pricezg"));
					good.setShopId(jsonObject2.getString("bg_st_bbid"));
					good.setGoodsType(jsonObject2.getString("bp_st_spsl"));
					good.setTj_starttime(jsonObject2
							.getString("bo_dt_startDate"));
					good.setTj_endtime(jsonObject2.getString("bo_dt_endDate"));
					good.setGoodsUrl(jsonObject2.getString("bg_st_img1"));
					qggoods.add(good);
				}
				// Clearing happens only after a full page parsed, so a failed refresh leaves the
				// old rows visible.
				if (isRefreshing) {
					adapter.clearData();
					adapter.notifyDataSetChanged();
				}
				if (qggoods != null && qggoods.size() > 0) {
					adapter.addRecord(qggoods);
					adapter.notifyDataSetChanged();
				}
				// 是否是最后一页
				if (isLast) {
					list.setPullLoadEnable(false);
				} else {
					list.setPullLoadEnable(true);
				}
			} else {
				// An empty result on refresh stays silent; only load-more warns.
				if (!isRefreshing) {
					Toast.makeText(activity, R.string.xinxi_null,
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition accounts for the header view, so the raw position is used as is. The
		// banner header and the list's refresh header and load-more footer carry no Good.
		Good good = (Good) list.getItemAtPosition(position);
		// Positions with no Good stop here before any Intent is built.
		if (good == null) {
			return;
		}
		Intent t = new Intent(activity, GoodsDetailActivity.class);
		t.putExtra("id", good.getId());
		// 根据结束时间设置商品类型
		Date endDate = DateTimeUtils
				.strDateTime2Date(good.getTj_endtime());
		long end = endDate.getTime();
		long now = System.currentTimeMillis();
		// Example: an end time one hour ahead gives type "0"; an end time that has passed, or
		// equals now, gives type "2".
		if (end > now) {
			t.putExtra("type", "0");
		} else {
			t.putExtra("type", "2");
		}
		startActivity(t);
	}

	/** 加载完成 */
	private void onLoad() {
		// Called right after queryGoods in onRefresh and onLoadMore, which only post an async
		// request, so the pull indicators stop before the response arrives.
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime(DateTimeUtils.now2StrDateTime());
	}

	@Override
	public void onRefresh() {
		isRefreshing = true;
		queryGoods();
		onLoad();
	}

	@Override
	public void onLoadMore() {
		isRefreshing = false;
		queryGoods();
		onLoad();
	}

	/** 检测网络连接 */
	public boolean checkNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) this.activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Asks the service twice; both calls must return non-null for the second to be safe.
		if (connManager.getActiveNetworkInfo() != null) // 没有数据网络时getActiveNetworkInfo()返回null
		{
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	@Override
	public void onClick(View arg0) {
		Intent t;
		// Each shortcut image opens its own goods screen. Two of them pass "MallFragment" as
		// "type" so the target can tell where it was opened from.
		switch (arg0.getId()) {
		case R.id.qxy:
			ActivityUtil.next(getActivity(), QxyGoodsActivity.class);
			break;
		case R.id.pptm:
			t = new Intent(activity, PptmGoodsActivity.class);
			t.putExtra("type", "MallFragment");
			startActivity(t);
			break;
		case R.id.jjsc:
			t = new Intent(activity, GoodsActivity.class);
			t.putExtra("type", "MallFragment");
			startActivity(t);
			break;
		default:
			break;
		}
	}

	private class MyAdapter extends AutoSlideViewPageAdapter {
		@Override
		public int getPageCount() {
			// Zero until getData has run.
			return mImageViews == null ? 0 : mImageViews.size();
		}

		@Override
		public View instantiatePageItem(int position) {
			ImageView imageView = new ImageView(activity);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The tag carries the entry's click data, a JSON string read when the page is tapped.
			imageView
					.setTag(mShopList.getResult().get(position).getBj_st_clickurl());
			bitmapUtils.display(imageView, "http://www.mall.example/"
					+ img[position]);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Expects keys "tag", "url" and "name". Tag "1" opens url in a browser-like
					// viewer, tag "2" opens the goods list with url as its id, and any other tag
					// does nothing. "name" is required even for tag "1": if it is missing, the
					// parse fails, the error is printed, and nothing opens.
					String url = (String) v.getTag();
					try {
						JSONObject object = new JSONObject(url);
						String tag = object.getString("tag");
						String url2 = object.getString("url");
						String name = object.getString("name");
						if (tag.equals("1")) {
							Uri uri = Uri.parse(url2);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						} else if (tag.equals("2")) {
							Intent t = new Intent(activity,
									ComOfGoodsActivity.class);
							t.putExtra("id", url2);
							t.putExtra("name", name);
							startActivity(t);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return imageView;
		}

		@Override
		public CharSequence getCurrentPageTitle(int position) {
			return null;
		}
	}

}
