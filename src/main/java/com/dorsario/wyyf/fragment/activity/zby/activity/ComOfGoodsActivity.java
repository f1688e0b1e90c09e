/*
 * Shows one shop's goods as a paged list and lets items be added to the shared cart. queryGoods
 * POSTs a JSON page query, and onSuccessGetInfo parses the reply into Good objects for the
 * adapter. Pull-to-refresh asks for page 1, and pull-up asks for the adapter's current page. The
 * isRefreshing field chooses the mode, and each request keeps its own copy of it. A receiver
 * registered in onCreate and unregistered in onDestroy takes in-app "add goods" broadcasts, merges
 * them into the cart, caches the cart and signals the "cartNum" handler.
 */
package com.dorsario.wyyf.fragment.activity.zby.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.ComOfGoodsItemAdapter;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.bean.CartItem;
import com.dorsario.wyyf.fragment.activity.zby.bean.Good;
import com.dorsario.wyyf.fragment.activity.zby.common.Global;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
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
 * 邀约商家商品界面
 */
public class ComOfGoodsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	/** tag */
	public static final String TAG = "ComOfGoodsActivity";
	/** 添加商品到购物车的广播 Action */
	private static final String ACTION_Add_GOODS = "com.WYYF.ADD.COMOFGOODS";
	/** 是否正在刷新数据 */
	private boolean isRefreshing = false;
	/**
	 * shopId comes from the "id" extra and is sent as the bg_st_bbid filter; shopName comes from
	 * "name" and becomes the header title.
	 */
	private String shopId = "";
	private String shopName = "";
	private XListView list;
	private ComOfGoodsItemAdapter adapter;
	private MyHintProgress progress;
	/**
	 * Holds only the most recently parsed page; the adapter keeps the accumulated rows.
	 */
	private List<Good> goods;
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_list_activity);
		// 获取传递过来的数据
		Intent intent = getIntent();
		shopId = intent.getStringExtra("id");
		shopName = intent.getStringExtra("name");
		// 获取数据
		app = (MyApplication) getApplication();
		// 进度提示框
		progress = new MyHintProgress();
		// 获取List
		list = (XListView) findViewById(R.id.list);
		// The adapter also supplies the paging values (getCurPage, getPageCount) that queryGoods
		// reads, so it must exist before prepare() runs.
		adapter = new ComOfGoodsItemAdapter(this);
		list.setAdapter(adapter);
		list.setEmptyView(findViewById(R.id.myText));
		list.setXListViewListener(this);
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		list.setOnItemClickListener(this);
		setHeader(shopName, R.id.header_title);
		setBack(this, R.id.backBtn);
		this.prepare();
		// Registered after the first query has been sent; onDestroy unregisters this same
		// receiver, so the two calls must stay paired.
		registerBoradcastReceiver();
	}

	/**
	 * 准备方法
	 */
	private void prepare() {
		// The first load runs as a refresh, so it requests page 1 and clears the adapter before
		// filling it.
		isRefreshing = true;
		queryGoods();
	}

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 是否立即加载图片
				adapter.setFlagBusy(false);
				break;
			// 当手指触屏未拖动时
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				adapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				// 是否立即加载图片
				adapter.setFlagBusy(true);
				break;
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * 查询商品
	 */
	private void queryGoods() {
		// The flag is copied because the response arrives later and onRefresh or onLoadMore may
		// change the field meanwhile. For example, if a refresh is sent and then a load-more, the
		// refresh's response still clears the list.
		final boolean refreshing = isRefreshing;
		RequestParams params = new RequestParams();
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			// A refresh always asks for page 1; a load-more asks for whatever page the adapter
			// reports, so the adapter decides which page comes next.
			map.put("pageIndex", refreshing ? 1 : adapter.getCurPage());
			map.put("pageSize", adapter.getPageCount());
			map.put("bg_st_bbid", shopId);
			String jsons = JsonUtil.setJosn(map).toString();
			params.put("json", jsons);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.post(Constant.getGoods(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// The network check only decides between a toast and the progress dialog; the
				// request goes ahead either way, and onFinish dismisses the dialog.
				if (!CommonUtil.checkNetState(ComOfGoodsActivity.this)) {
					Toast.makeText(ComOfGoodsActivity.this,
							"请检查网络是否已连接", Toast.LENGTH_LONG).show();
				} else {
					progress.initProgress(ComOfGoodsActivity.this);
				}
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					// The body is decoded with the handler's charset, and the mode captured at
					// send time is passed along.
					onSuccessGetInfo(new String(responseBody, getCharset()), refreshing);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(ComOfGoodsActivity.this,
						R.string.load_dialog_fwf, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (progress != null) {
					progress.dismiss();
				}
			};
		});
	}

	/**
	 * 请求成功
	 * 
	 * @param jsonStr 响应内容
	 */
	private void onSuccessGetInfo(String jsonStr, boolean refreshing) {
		// A null or empty body gives the "查询失败" toast.
		if (jsonStr != null && !"".equals(jsonStr)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				// success is compared as text, so both a JSON boolean true and the string "true"
				// pass. msg is read before that check, so a reply without "msg" throws and reaches
				// the catch even when it succeeded.
				String success = jsonObject.get("success").toString();
				String msg = jsonObject.get("msg").toString();
				if (success != null && success.equals("true")) {
					String result = jsonObject.get("result").toString();
					JSONObject pages = new JSONObject(result);
					// "last" marks the final page and later controls whether pull-up stays
					// enabled.
					boolean isLast = pages.getBoolean("last");
					if (StringUtil.isNotBlank(result)) {
						JSONArray jsonArray = pages.getJSONArray("list");
						// 实例化List集合
						goods = new ArrayList<Good>();
						// Every item must carry all eight keys. getString throws on a missing key,
						// and because the adapter is updated only after the loop, nothing from
						// that page is shown.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item = (JSONObject) jsonArray
									.opt(i);
							Good good = new Good();
							good.setId(item.getString("bg_st_id"));
							good.setNum(item.getString("bg_st_num"));
							good.setGoodName(item
									.getString("bg_st_name"));
							good.setStock(item
									.getString("bg_nm_storeNum"));
							good.setPrice(item
									.getString("bg_st_pricezg")); // 价格
							good.setShopId(item
									.getString("bg_st_bbid"));
							good.setGoodsType(item
									.getString("bg_st_randid"));
							good.setGoodsUrl(item
									.getString("bg_st_shopurl"));
							goods.add(good);
						}
						// On a refresh the old rows are removed first, so page 1 replaces the list
						// instead of being appended to it.
						if (refreshing) {
							adapter.clearData();
							adapter.notifyDataSetChanged();
						}
						if (goods != null && goods.size() > 0) {
							adapter.addRecord(goods);
							adapter.notifyDataSetChanged();
						}
						// On the last page pull-up is disabled, so no further page requests are
						// made; otherwise it is re-enabled.
						if (isLast) {
							list.setPullLoadEnable(false);
						} else {
							list.setPullLoadEnable(true);
						}
					} else {
						if (!refreshing)
							Toast.makeText(this, "未查询到更多商品信息",
									Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "查询失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "查询失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long id) {
		Good good = (Good) list.getItemAtPosition(position);
		// The detail screen gets the good's id and a fixed type of "1".
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		intent.putExtra("id", good.getId());
		intent.putExtra("type", "1");
		startActivity(intent);
	}

	/**
	 * Stops both pull indicators and stamps the header with the current time.
	 */
	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime(DateTimeUtils.now2StrDateTime());
	}

	@Override
	public void onRefresh() {
		isRefreshing = true;
		queryGoods();
		// onLoad runs right after the request is sent, not when the response arrives, so the
		// indicators stop before the new data is shown.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		isRefreshing = false;
		queryGoods();
		onLoad();
	}

	/**
	 * Merges by good id. A matching cart item has its quantity increased (an existing 2 plus
	 * number "3" gives 5); otherwise a new item is appended with that quantity. A non-numeric
	 * number throws NumberFormatException before the try block.
	 */
	public void add(Good good, List<CartItem> carts, String number) {
		boolean isHave = false;
		for (int i = 0; i < carts.size(); i++) {
			CartItem curr = carts.get(i);
			if (good.getId().equals(curr.getGood().getId())) {
				isHave = true;
				curr.setQty(curr.getQty() + Integer.valueOf(number));
				break;
			}
		}
		if (false == isHave) {
			CartItem item = new CartItem();
			item.setGood(good);
			item.setQty(Integer.valueOf(number));
			carts.add(item);
		}
		Message msg;
		try {
			// The in-memory list is already changed at this point, so a failure here shows "添加失败"
			// even though the cart list passed in still holds the added quantity.
			Global.saveCartToCache(this, carts);
			msg = Message.obtain();
			msg.what = 0;
			// what=0 goes to the handler registered under "cartNum"; if no such entry exists, the
			// exception is caught and the failure toast is shown.
			app.getHandlers().get("cartNum").sendMessage(msg);
			Toast.makeText(this, "添加成功,在购物车等亲~", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "添加失败", Toast.LENGTH_SHORT).show();
		}
	}

	private BroadcastReceiver GoodsAddBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads a Serializable "good" and a string "num" from the broadcast and adds them to
			// the application's shared cart list.
			if (intent.getAction().equals(ACTION_Add_GOODS)) {
				List<CartItem> carts = app.getCarts();
				Good good = (Good) intent
						.getSerializableExtra("good");
				String num = intent
						.getStringExtra("num");
				add(good, carts, num);
			}
		}
	};

	// 为自定义广播创建注册器
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// 加入Action即接收特定Action的广播
		myIntentFilter.addAction(ACTION_Add_GOODS);
		// 注册广播: not exported from Android 13 on, so only this app's broadcasts reach it
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(GoodsAddBroadcast, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(GoodsAddBroadcast, myIntentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(GoodsAddBroadcast);
	}


}
