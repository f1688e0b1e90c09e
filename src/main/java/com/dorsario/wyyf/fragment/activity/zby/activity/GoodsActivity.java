/*
 * Shows a paged goods list from the server in an XListView with pull-to-refresh and
 * pull-to-load-more, and a popup for sort and brand filters. The launch intent's "type" extra
 * picks the source: "MallFragment" queries the server, and other values show the list cached in
 * the application under "SearchGoodsActivity". The sort headers change searchType and key and then
 * call prepare() again, so those fields, isRefreshing and the adapter's paging all shape each
 * request. While the screen is in the foreground, a broadcast receiver adds received goods to the
 * shared cart through the static add method.
 */
package com.dorsario.wyyf.fragment.activity.zby.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.CodeListAdapter;
import com.dorsario.wyyf.adapter.GoodsItemAdapter;
import com.dorsario.wyyf.adapter.GroupAdapter;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.bean.CartItem;
import com.dorsario.wyyf.fragment.activity.zby.bean.Good;
import com.dorsario.wyyf.fragment.activity.zby.common.Global;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.ActivityUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.CodeList;
import com.dorsario.wyyf.fragment.activity.zby.utils.DateTimeUtils;
import com.dorsario.wyyf.fragment.activity.zby.utils.JsonUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.StringUtil;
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
 * 商品
 *
 */
public class GoodsActivity extends BaseActivity implements XListView.IXListViewListener {

	/** log tag */
	public static final String TAG = "GoodsActivity";

	// 标头
	private TextView header;
	// 重新请求
	private TextView req;
	// 查询更多
	private RelativeLayout rel_query;

	// 网络连接异常
	private RelativeLayout rel;

	// 返回键
	private ImageView back;
	// 底部
	private LinearLayout linear;
	// 判断正在刷新
	private boolean isRefreshing = false;
	// 列表
	private XListView list;
	// 适配
	private GoodsItemAdapter adapter;
	// 查询的商品集合
	private List<Good> goods;
	// 临时集合
	private ArrayList<String> ids = null;

	// 进度
	private MyHintProgress progress;
	// 搜索
	private LinearLayout search;

	// 标头区域
	private RelativeLayout rlHead;
	/**
	 * Search term from the launching intent; it is shown in the header and sent as bg_st_name when
	 * the screen was opened from search.
	 */
	private String keyword;
	/**
	 * Application object holding the cached goods map, the shared cart list and the named handlers
	 * used below.
	 */
	private MyApplication app;
	/**
	 * Launch source from the "type" extra; it is compared with equals, so every caller must supply
	 * it or onCreate throws.
	 */
	private String type;
	// 销量、新品、评价
	private LinearLayout sort_xp, sort_xl;
	// 图片
	private ImageView all, sales, evaluate;
	// 文本
	private TextView text_all, text_sales, text_evaluate;
	// 弹窗
	private ListView lv_group;
	/**
	 * Popup currently on screen; each opening replaces it, and dismissing it restores full window
	 * opacity.
	 */
	private PopupWindow popupWindow;
	// 弹窗选项
	private List<String> groups = new ArrayList<String>();
	/**
	 * Brand entries from the server, in popup order, so a clicked position indexes straight into
	 * this list.
	 */
	private List<CodeList> codeLists = new ArrayList<CodeList>();
	// 排序切换标志位
	private boolean isflag;
	/**
	 * Sort code sent as reordertype; null or empty leaves the parameter out of the request.
	 */
	private String searchType = null;
	// 品牌ID
	private String key = null;

	/**
	 * Binds the views and list listeners, applies the launch type, then calls prepare() last
	 * because it reads type and needs the adapter in place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_activity);
		progress = new MyHintProgress();
		back = (ImageView) findViewById(R.id.backBtn);
		header = (TextView) findViewById(R.id.header_title);
		rel_query = (RelativeLayout) this.findViewById(R.id.rel_query);
		rel = (RelativeLayout) findViewById(R.id.rel_net);
		rlHead = (RelativeLayout) findViewById(R.id.rel);
		search = (LinearLayout) findViewById(R.id.linear_ss);
		req = (TextView) findViewById(R.id.request);
		linear = (LinearLayout) findViewById(R.id.linear);
		sort_xp = (LinearLayout) findViewById(R.id.sort_xp);
		sort_xl = (LinearLayout) findViewById(R.id.sort_xl);
		all = (ImageView) findViewById(R.id.img_all);
		sales = (ImageView) findViewById(R.id.img_xl);
		evaluate = (ImageView) findViewById(R.id.img_pj);
		text_all = (TextView) findViewById(R.id.text_xp);
		text_sales = (TextView) findViewById(R.id.text_xl);
		text_evaluate = (TextView) findViewById(R.id.text_pj);
		app = (MyApplication) getApplication();
		list = (XListView) this.findViewById(R.id.goods_list);
		//设置适配器
		adapter = new GoodsItemAdapter(this, "0");
		//加载适配器
		list.setAdapter(adapter);
		//设置空白显示内容
		list.setEmptyView(findViewById(R.id.myText));
		//设置监听
		list.setXListViewListener(this);
		//设置分页
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		//列表set点击事件
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's item is cast to Good, so the adapter must hold Good objects; the
				// detail screen gets the good's id and a fixed type of "1".
				Good good = (Good) list.getItemAtPosition(position);
				// 跳转到商品详情页面
				Intent t = new Intent(GoodsActivity.this,
						GoodsDetailActivity.class);
				t.putExtra("id", good.getId());
				t.putExtra("type", "1");
				startActivity(t);
			}
		});
		Intent t = getIntent();
		type = t.getStringExtra("type");

		// A search launch hides the search bar and bottom area and puts the keyword in the header
		// instead.
		if (type.equals("SearchGoodsActivity")) {
			search.setVisibility(View.GONE);
			linear.setVisibility(View.GONE);
			header.setVisibility(View.VISIBLE);
			keyword = t.getStringExtra("keyword");
			header.setText(keyword + "相关商品");
		}
		//获取标头高度
		ViewTreeObserver vto = rlHead.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				rlHead.getHeight();
			}

		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		req.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry button on the network-error panel: it hides the panel and queries again
				// only when the network is up.
				if (checkNetwork()) {
					rel.setVisibility(View.GONE);
					queryGoods();
				} else {
					Toast.makeText(GoodsActivity.this, "亲，无法连接网络，请设置你的网络连接",
							Toast.LENGTH_SHORT).show();
				}
			}

		});
		//搜索点击事件
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到搜索页面
				ActivityUtil.next(GoodsActivity.this,
						SearchGoodsActivity.class);

			}

		});

		// Loads the first data once all views and listeners are set up.
		prepare();
	}

	// 界面返回状态
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1000 with result code 1 is handled; the returned id list is kept in
		// ids, and a toast appears when it is not empty.
		if (requestCode == 1000) {
			if (resultCode == 1) {
				ids = data.getStringArrayListExtra("id");
				if (ids != null && ids.size() > 0) {
					Toast.makeText(GoodsActivity.this, "查询商品", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

	}

	//查询商品列表
	private void prepare() {
		// MallFragment launches force a refresh, so the request asks for page 1 and replaces the
		// list; other launches append the cached search results to the adapter.
		if (type.equals("MallFragment")) {
			isRefreshing = true;
			queryGoods();
		} else {
			goods = app.getGoods().get("SearchGoodsActivity");
			adapter.addRecord(goods);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 只有前台的商品列表接收（搜索结果列表打开时，下面的列表不再重复加入）
		registerBoradcastReceiver();
	}

	// 添加到购物车（商品详情也用）
	public static void add(Activity activity, Good good, List<CartItem> carts, String num) {
		// Merges by good id: if the cart holds good A with qty 2 and num is "3", that item becomes
		// 5; otherwise a new item with qty 3 is appended. num is parsed before the try, so a
		// non-numeric value throws out of this method.
		boolean isHave = false;
		for (int i = 0; i < carts.size(); i++) {
			CartItem curr = carts.get(i);
			if (good.getId().equals(curr.getGood().getId())) {
				isHave = true;
				curr.setQty(curr.getQty() + Integer.valueOf(num));
				break;
			}
		}

		if (!isHave) {
			CartItem item = new CartItem();
			item.setGood(good);
			item.setQty(Integer.valueOf(num));
			carts.add(item);
		}

		// The in-memory cart is already changed when this block runs; it saves it to the cache,
		// then sends what=0 to the handler stored as "cartNum". A failure here shows the failure
		// toast but leaves the list changed.
		try {
			//缓存Json数据,carts为缓存对象
			Global.saveCartToCache(activity, carts);
			//Message 通常见于子线程,由其中子线程操作UI使用的一个对象,
			Message msg = Message.obtain();
			//0为msg.what值
			msg.what = 0;
			((MyApplication) activity.getApplication()).getHandlers().get("cartNum").sendMessage(msg);
			Toast.makeText(activity, "添加成功,在购物车等亲~",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "添加失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Action this screen listens for; any sender must use exactly this string.
	 */
	private static final String ACTION_Add_GOODS = "com.WYYF.ADD.GOODS";

	private BroadcastReceiver GoodsAddBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects a serializable Good under "good" and a numeric string under "num", and adds
			// them to the application's shared cart.
			if (intent.getAction().equals(ACTION_Add_GOODS)) {
				// 获取购物车
				List<CartItem> carts = app.getCarts();
				Good good = (Good) intent.getSerializableExtra("good");
				String num = intent.getStringExtra("num");
				add(GoodsActivity.this, good, carts, num);
			}

		}
	};

	//注册广播
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_Add_GOODS);
		// 注册广播: not exported from Android 13 on, so only this app's broadcasts reach it
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(GoodsAddBroadcast, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Before Android 13 the two-argument form is used.
			registerReceiver(GoodsAddBroadcast, myIntentFilter);
		}
	}

	//销毁广播
	public void destroyReceiver() {
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException, so these calls must stay one to one.
		unregisterReceiver(GoodsAddBroadcast);
	}

	//销毁广播
	@Override
	protected void onPause() {
		super.onPause();
		destroyReceiver();
	}

	
	
	
	//点击事件
	public void doClick(View v) {
		// Switches on the clicked view's id across the three sort headers; each branch highlights
		// its own header and resets the other two.
		int id = v.getId();
		switch (id) {
		case R.id.sort_xp:
			// Brand header: clears the sort code, then opens the brand popup, which fetches its
			// entries.
			searchType = "";
			all.setImageResource(R.drawable.ic_dropdown_select);
			evaluate.setImageResource(R.drawable.ic_dropdown_normal);
			sales.setImageResource(R.drawable.ic_dropdown_normal);
			text_evaluate.setTextColor(getResources().getColor(R.color.black));
			text_all.setTextColor(getResources().getColor(R.color.title_bg));
			text_sales.setTextColor(getResources().getColor(R.color.black));
			getCodeList();

			break;
		case R.id.sort_xl:
			sales.setImageResource(R.drawable.ic_dropdown_select);
			evaluate.setImageResource(R.drawable.ic_dropdown_normal);
			all.setImageResource(R.drawable.ic_dropdown_normal);
			text_evaluate.setTextColor(getResources().getColor(R.color.black));
			text_all.setTextColor(getResources().getColor(R.color.black));
			text_sales.setTextColor(getResources().getColor(R.color.title_bg));
			// The four options are rebuilt on every click, so popup positions 0 to 3 always match
			// the branches below.
			groups.clear();
			groups.add("销量");
			groups.add("价格");
			groups.add("新品");
			groups.add("好评");
			initPopuptWindow(sort_xl);
			// Set after initPopuptWindow because that method replaces lv_group with a new list.
			lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					text_sales.setText(groups.get(position));
					// isflag flips after every pick, so the same option sends different codes on
					// alternate picks: starting from false, picking position 1 sends "22", and
					// picking it again sends "2". Position 2 sends an empty code the first time,
					// so reordertype is left out.
					if (isflag) {
						if (position == 0) {
							searchType = "1";
						} else if (position == 1) {
							searchType = "2";
						} else if (position == 2) {
							searchType = "3";
						} else if (position == 3) {
							searchType = "4";
						}

					} else {
						if (position == 0) {
							searchType = "11";
						} else if (position == 1) {
							searchType = "22";
						} else if (position == 2) {
							searchType = "";
						} else if (position == 3) {
							searchType = "44";
						}
					}

					isflag = !isflag;

					// Re-runs the query with the new sort code; for a MallFragment launch this is
					// a page-1 refresh.
					prepare();

					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
			});

			break;
		case R.id.sort_pj:
			// Clearing both the sort code and the brand key makes the next query unfiltered and
			// unsorted.
			searchType = "";
			key = "";
			evaluate.setImageResource(R.drawable.ic_dropdown_select);
			all.setImageResource(R.drawable.ic_dropdown_normal);
			sales.setImageResource(R.drawable.ic_dropdown_normal);
			text_evaluate.setTextColor(getResources().getColor(R.color.title_bg));
			text_all.setTextColor(getResources().getColor(R.color.black));
			text_sales.setTextColor(getResources().getColor(R.color.black));
			prepare();
			break;

		}
	}

	// 查询品牌接口
	private void getCodeList() {
		// Emptied first so that positions match only the new response.
		codeLists.clear();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.listview, null);
		// lv_group is shared with initPopuptWindow; opening either popup points it at the new
		// list.
		lv_group = (ListView) view.findViewById(R.id.lv_group);
		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject();
		try {
			json.put("nameKey", "PPLX");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request body is one form field, "json", holding the serialized object.
		params.put("json", json.toString());
		HttpUtil.post("http://api.mall.example/services/getCodeList", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						JSONObject object;
						try {
							object = new JSONObject(new String(responseBody));
							boolean isSuccess = object.getBoolean("success");
							String msg = object.getString("msg");
							// On success "result" must be an array of objects with string "value"
							// and "key"; a missing field throws, and the whole list is then
							// dropped with a stack trace.
							if (isSuccess) {
								JSONArray array = object.getJSONArray("result");

								for (int i = 0; i < array.length(); i++) {
									JSONObject item = (JSONObject) array
											.opt(i);
									CodeList codeList = new CodeList();
									codeList.setValue(item
											.getString("value"));
									codeList.setKey(item
											.getString("key"));

									codeLists.add(codeList);
								}
								CodeListAdapter groupAdapter = new CodeListAdapter(
										GoodsActivity.this, codeLists);
								// The adapter is attached only when the response arrives, so the
								// popup opens first and fills later.
								lv_group.setAdapter(groupAdapter);

							} else {
								Toast.makeText(GoodsActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(GoodsActivity.this, R.string.load_dialog_fwf,
								Toast.LENGTH_SHORT).show();
					}
				});
		// The popup is shown at once, before the request finishes. Its width is half the screen
		// minus 50 px, so a 1080 px display gives 490.
		popupWindow = new PopupWindow(view, display.getWidth() / 2 - 50,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));
		popupWindow.showAsDropDown(sort_xp);

		// Dims the activity window while the popup is open; poponDismissListener sets it back to
		// 1.
		backgroundAlpha(0.8f);
		popupWindow.setOnDismissListener(new poponDismissListener());
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen brand's value becomes the header label and its key is sent as
				// bg_st_randid on the next query.
				text_all.setText(codeLists.get(position).getValue());
				key = codeLists.get(position).getKey();
				prepare();

				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

	}

	// 设置弹窗背景色
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window, not just a background, so every view
		// fades together.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	// 初始化弹窗
	private void initPopuptWindow(View parent) {
		// Shows the fixed groups list in a popup below parent, with the same size, dimming and
		// dismiss handling as the brand popup.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.listview, null);
		lv_group = (ListView) view.findViewById(R.id.lv_group);
		GroupAdapter groupAdapter = new GroupAdapter(this, groups);
		lv_group.setAdapter(groupAdapter);

		popupWindow = new PopupWindow(view, display.getWidth() / 2 - 50,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));
		popupWindow.showAsDropDown(parent);

		backgroundAlpha(0.8f);
		popupWindow.setOnDismissListener(new poponDismissListener());

	}

	// 实现弹窗消失监听
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			// Undoes the 0.8 dimming applied when either popup opened.
			backgroundAlpha(1f);

		}
	}

	// 查询商品接口
	private void queryGoods() {
		// Without a connection, no request is sent and the retry panel is shown instead.
		if (this.checkNetwork()) {
			// Copies the mode at call time so the response is handled as refresh or append even if
			// another pull changes isRefreshing first.
			final boolean refreshing = isRefreshing;
			// 将参数封装
			RequestParams params = new RequestParams();
			try {
				Map<String, Object> map = new HashMap<String, Object>();

				
				// 商品名称
				if (type.equals("SearchGoodsActivity")) {
					// Only search launches filter by name; the keyword is sent as given.
					map.put("bg_st_name",keyword);
				}
				// 排序方式
				if (StringUtil.isNotBlank(searchType)) {
					map.put("reordertype", searchType);
				}
				//品牌ID
				if (StringUtil.isNotBlank(key)) {
					map.put("bg_st_randid",key);
				}
				
				// Sent with a fixed value on every query.
				map.put("bg_st_fbtpe", "1");
				//页数索引
				map.put("pageIndex", refreshing ? 1 : adapter.getCurPage());
				//页数
				map.put("pageSize", adapter.getPageCount());
				String jsons = JsonUtil.setJosn(map).toString();
				params.put("json", jsons);
			} catch (Exception e) {
				// If building the map fails, the request is still posted, with whatever params
				// were already set.
				e.printStackTrace();
			}
			HttpUtil.post(Constant.getGoods(), params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							// The progress dialog opens here and closes in onFinish, which runs
							// after both success and failure.
							progress.initProgress(GoodsActivity.this);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String response;
							try {
								// Response bytes are decoded with getCharset() before parsing.
								response = new String(responseBody,
										getCharset());
								onSuccessGetInfo(response, refreshing);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(GoodsActivity.this,
									R.string.load_dialog_fwf, Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							if (progress != null) {
								progress.dismiss();
							}
						}

					});
		} else {
			rel.setVisibility(View.VISIBLE);
			Toast.makeText(this, "请检查网络是否已连接", Toast.LENGTH_SHORT).show();
		}
	}

	private void onSuccessGetInfo(String response, boolean refreshing) {
		// Expects {"success", "msg", "result": {"last", "list": [...]}}; an empty or null body
		// only shows a failure toast.
		if (response != null && !"".equals(response)) {
			try {
				// 将返回参数转换为json格式
				JSONObject jsonObject = new JSONObject(response);
				// 取出结果赋与变量
				String success = jsonObject.get("success").toString();
				String msg = jsonObject.get("msg").toString();
				// success is compared as text, so both a boolean true and the string "true" are
				// accepted.
				if (success != null && success.equals("true")) {
					// 取出结果字段
					String result = jsonObject.get("result").toString();
					JSONObject pages = new JSONObject(result);
					// 判断是否为最后一页
					boolean isLast = pages.getBoolean("last");
					if (StringUtil.isNotBlank(result)) {
						JSONArray jsonArray = pages.getJSONArray("list");

						goods = new ArrayList<Good>();
						// Every field is read with getString, so one item missing a key drops the
						// whole page and leaves the adapter as it was.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item = (JSONObject) jsonArray
									.opt(i);
							Good good = new Good();
							//主键
							good.setId(item.getString("bg_st_id"));
							//商品编号
							good.setNum(item.getString("bg_st_num"));
							//商品名称
							good.setGoodName(item.getString("bg_st_name"));
							//商品价格
							good.setPrice(item
									.getString("bg_st_pricezg"));
							//商品库存
							good.setStock(item
									.getString("bg_nm_storeNum"));
							//商品的商户Id
							good.setShopId(item.getString("bg_st_bbid"));
							//商品的类型
							good.setGoodsType(item.getString("bg_st_randid"));
							//商品url
							good.setGoodsUrl(item.getString("bg_st_shopurl"));
							goods.add(good);
						}

						// A refresh empties the adapter first, so page 1 replaces the rows;
						// loading more keeps them and appends.
						if (refreshing) {
							adapter.clearData();
							adapter.notifyDataSetChanged();
						}
						if (goods != null && goods.size() > 0) {
							adapter.addRecord(goods);
							adapter.notifyDataSetChanged();
						}
						// On the last page, load-more is turned off so the footer stops asking for
						// more pages.
						if (isLast) {
							list.setPullLoadEnable(false);
						} else {
							list.setPullLoadEnable(true);
						}
					} else {
						// 上拉加载
						if (!refreshing) {
							Toast.makeText(GoodsActivity.this, "未查询到更多商品信息",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// On a non-true success flag, the server's msg is shown as is.
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "查询失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void onLoad() {
		// Ends both the header and footer animations and stamps the current time on the header.
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime(DateTimeUtils.now2StrDateTime());
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// queryGoods only posts the request, so onLoad stops the indicators right away, before the
		// response arrives.
		isRefreshing = true;
		queryGoods();
		onLoad();
	}

	// 上拉加载
	@Override
	public void onLoadMore() {
		// false makes queryGoods request adapter.getCurPage() and append the results.
		isRefreshing = false;
		queryGoods();
		onLoad();
	}

	// 快速滑动时暂停加载图片
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only a fling marks the adapter busy; idle and touch scrolling clear the flag.
			switch (scrollState) {
			//当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:{
				//设置滚动图片的标志
				adapter.setFlagBusy(false);
				break;
			}
			//手指触摸滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:{
				adapter.setFlagBusy(false);
				break;
			}
			//当你点击listview的内容，向上或者向下滑动，在手放开之后listview依然滚动。
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:{
				adapter.setFlagBusy(true);
				break;
			}
			}
			// Redraws the rows after every state change so the adapter can act on the new busy
			// flag.
			adapter.notifyDataSetChanged();
		}

		//滚动
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
}
