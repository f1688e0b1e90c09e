/*
 * Shows a paged, filterable list of service providers fetched from the worker endpoint, and opens
 * a detail screen when one is tapped. Each fetch reads the shared filter fields code and sort plus
 * the city value parent. isRefreshing decides whether page 1 replaces the rows or the adapter's
 * current page is appended. Two dropdown popups, one for area and one for sort order, share
 * lv_group and popupWindow; picking an entry updates its filter field and calls prepare to reload
 * from page 1. Pull-to-refresh and load-more reach the same request through the XListView listener
 * callbacks.
 */
package com.dorsario.wyyf.fragment.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.AddressListAdapter;
import com.dorsario.wyyf.adapter.GroupAdapter;
import com.dorsario.wyyf.adapter.MyListAdapter;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.model.AddressList;
import com.dorsario.wyyf.model.AddressListModel;
import com.dorsario.wyyf.model.IService;
import com.dorsario.wyyf.popupwindow.SharePopupwindow;
import com.dorsario.wyyf.utils.BasicUtil;
import com.dorsario.wyyf.utils.GetDataInfo;
import com.dorsario.wyyf.utils.JSON;
import com.dorsario.wyyf.utils.MyApplication;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.dorsario.wyyf.utils.Utils;
import com.dorsario.wyyf.view.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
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

@ContentView(R.layout.activity_housekeeper)
public class HousekeeperActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener, View.OnClickListener {
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.go_back)
	private ImageView go_back;
	@ViewInject(R.id.share)
	private ImageView share;
	/**
	 * Labels shown in the sort popup; rebuilt each time it opens so a list position indexes
	 * straight into it.
	 */
	private List<String> groups = new ArrayList<>();
	@ViewInject(R.id.text_area)
	private TextView text_area;
	@ViewInject(R.id.text_sort)
	private TextView text_sort;
	@ViewInject(R.id.house_sort)
	private LinearLayout house_sort;
	@ViewInject(R.id.house_allregions)
	private LinearLayout allregions;
	@ViewInject(R.id.house_list)
	private XListView mListView;
	private MyListAdapter mAdapter;
	private PopupWindow popupWindow;
	/**
	 * List inside whichever popup was opened last; allregions and showWindow each replace it, and
	 * sort attaches its item listener only after showWindow has set it.
	 */
	private ListView lv_group;
	private AddressList mAddressList;
	/**
	 * Area entries from cityTask; cleared each time the area popup opens and filled when the
	 * response arrives, read at header-offset positions.
	 */
	private List<AddressListModel> mListModels = new ArrayList<AddressListModel>();
	/**
	 * True asks for page 1 and a cleared list, false for the adapter's current page appended to
	 * the rows.
	 */
	private boolean isRefreshing;
	/**
	 * Sort code sent as sequence; "3" is the value the third sort entry sets, so the list starts
	 * in that order.
	 */
	private String sort = "3";
	@ViewInject(R.id.image_area)
	private ImageView image_area;
	@ViewInject(R.id.image_sort)
	private ImageView image_sort;
	/**
	 * Area code sent as ae_st_shxian; empty when the all-regions header is picked.
	 */
	private String code = "";
	/**
	 * City value looked up in onCreate and sent with both requests; stays null if the lookup
	 * throws.
	 */
	private String parent;
	private MyHintProgress progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		try {
			JSON mJson = new JSON(this);
			// A failure here is only logged, so the screen still loads with parent left null.
			parent = mJson.queryValue(MyApplication.city);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// initData must run first, because prepare uses the progress dialog and adapter it
		// creates.
		initData();
		prepare();
	}

	private void initData() {
		title.setText(R.string.home_housekeeper);
		go_back.setVisibility(View.VISIBLE);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharePopupwindow sharePopWindow = new SharePopupwindow(
						HousekeeperActivity.this);
				sharePopWindow.showPopupWindow(share);
			}
		});
		allregions.setOnClickListener(this);
		house_sort.setOnClickListener(this);

		mListView.setPullLoadEnable(true);
		mListView.setEmptyView(findViewById(R.id.myText));
		mAdapter = new MyListAdapter(this, false);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);

		progress = new MyHintProgress();
	}

	@OnClick(R.id.go_back)
	public void goBack(View view) {
		finish();
	}

	private void prepare() {
		// Every prepare call starts a fresh page-1 load, which is how filter choices in the popups
		// take effect.
		isRefreshing = true;
		progress.initProgress(this);
		getMyserVice(this);
		// onLoad runs as soon as the request is sent, so the list header and footer stop and the
		// refresh time shows when the request went out, not when data arrived.
		onLoad();
	}

	private void getMyserVice(final Context context) {
		// Without a network no request is sent, so onFinish never runs and the progress dialog has
		// to be dismissed here.
		if (!Utils.checkNetwork(context)) {
			showToast("当前网络不可用!");
			if (progress != null) {
				progress.dismiss();
			}
			return;
		}

		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject();
		// Copied because the response arrives later, after onRefresh or onLoadMore may have
		// changed the field; the copy ties the clear-or-append choice to this request.
		final boolean refreshing = isRefreshing;
		int page;
		if (isRefreshing) {
			page = 1;
		} else {
			// Load-more asks for whatever page the adapter reports as current.
			page = mAdapter.getCurPage();
		}
		try {
			json.put("ae_st_type", "4");
			json.put("ba_st_type", "13");
			json.put("sequence", sort);
			json.put("ae_st_shxian", code);
			json.put("pageIndex", page);
			// org.json's put drops the key when the value is null, so a failed city lookup sends
			// no father field.
			json.put("father", parent);
			json.put("pageSize", mAdapter.getPageCount());
		} catch (JSONException e) {

			e.printStackTrace();
		}
		// The server gets all filters as one JSON string in the json parameter.
		params.put("json", json.toString());
		HttpUtil.get(Constant.getWorkerUrl(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// A malformed body or any missing key aborts the whole page: nothing is
						// added and the error is only logged.
						try {
							JSONObject json = new JSONObject(new String(
									responseBody));
							// Expected body is {success, msg, result: {last, list: [...]}}. result
							// and last are read only on success, so a failure shows msg.
							boolean isSuccess = json.getBoolean("success");
							String msg = json.getString("msg");
							List<IService> services = new ArrayList<IService>();
							if (isSuccess) {
								json = json.getJSONObject("result");
								boolean isLast = json.getBoolean("last");
								JSONArray array = json.getJSONArray("list");
								for (int i = 0; i < array.length(); i++) {
									IService item = new IService();
									JSONObject serviceJson = array.getJSONObject(i);
									item.setPhoneNum(serviceJson.getString("ae_st_tell"));
									item.setHeadPath(serviceJson.getString("ag_st_url"));
									item.setIntroduction(serviceJson
											.getString("ae_st_intro"));
									item.setSex(serviceJson.getString("ae_st_sex"));
									// Android's org.json returns a JSON null as the text "null"
									// from getString, so for grade, order sum and team size a null
									// leaves the setter uncalled; the other fields take the text
									// as is.
									if (!serviceJson.getString("ba_st_grade").equals(
											"null")) {
										item.setLevel(serviceJson
												.getString("ba_st_grade"));
									}
									item.setAge(serviceJson.getString("ae_nm_age"));
									item.setServiceId(serviceJson.getString("ae_st_id"));
									item.setName(serviceJson.getString("ae_st_name"));
									if (!serviceJson.getString("ordersum").equals("null")) {
										item.setOrderSum(serviceJson
												.getString("ordersum"));
									}
									item.setTeamIntroduction(serviceJson
											.getString("ba_st_team_intro"));
									if (!serviceJson.getString("ba_st_teamnum").equals(
											"null")) {
										item.setTeamSum(serviceJson
												.getString("ba_st_teamnum"));
									}
									item.setBa_st_price(serviceJson.getString("ba_st_price"));
									services.add(item);
								}
								// Clearing happens only after the whole list parsed, so a bad
								// refresh response keeps the old rows.
								if (refreshing) {
									mAdapter.clearData();
								}
								if (services != null) {
									mAdapter.addRecord(services);
								}
								// Hides the load-more footer once the server reports the last
								// page; a later response with more pages turns it back on.
								if (isLast) {
									mListView.setPullLoadEnable(false);
								} else {
									mListView.setPullLoadEnable(true);
								}
							} else {
								showToast(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(context, "访问服务器失败!", Toast.LENGTH_SHORT)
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
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// the list view's header occupies position 0
		bundle.putSerializable("data",
				mAdapter.getServices().get(position - 1));
		Intent intent = new Intent(this, WorkerActivity.class);
		intent.putExtra("data", bundle);
		intent.putExtra("type", "10");
		intent.putExtra("name", "预约监理师");
		intent.putExtra("title", "监理师个人信息");
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Pull-down reloads page 1 and replaces the rows.
		isRefreshing = true;
		getMyserVice(this);
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Pull-up appends the page the adapter reports as current.
		isRefreshing = false;
		getMyserVice(this);
		onLoad();
	}

	private void onLoad() {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		String curTime = formatter.format(new Date());
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(curTime);

	}

	@Override
	public void onClick(View v) {
		// Highlights the tapped filter's arrow and text and resets the other filter before opening
		// the popup.
		switch (v.getId()) {
		case R.id.house_allregions:
			image_area.setImageResource(R.drawable.ic_dropdown_select);
			image_sort.setImageResource(R.drawable.ic_dropdown_normal);
			text_area.setTextColor(getResources().getColor(R.color.title_bg));
			text_sort.setTextColor(getResources().getColor(R.color.black));
			allregions(v);
			break;
		case R.id.house_sort:
			image_area.setImageResource(R.drawable.ic_dropdown_normal);
			image_sort.setImageResource(R.drawable.ic_dropdown_select);
			text_area.setTextColor(getResources().getColor(R.color.black));
			text_sort.setTextColor(getResources().getColor(R.color.title_bg));
			sort(v);
			break;

		default:
			break;
		}
	}

	public void allregions(View v) {
		// Emptied before cityTask refills it, so reopening the popup does not duplicate areas.
		mListModels.clear();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.listview, null);
		lv_group = (ListView) view.findViewById(R.id.lv_group);
		View header = LayoutInflater.from(this).inflate(R.layout.city_item,
				null);
		// The all-regions header sits at list position 0, so the item listener below reads
		// mListModels at position - 1; tapping the first area gives position 1 and index 0.
		lv_group.addHeaderView(header);
		TextView textView = (TextView) header.findViewById(R.id.text1);
		textView.setText("全部区域");
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				text_area.setText("全部区域");
				code = "";
				prepare();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}

			}
		});

		// The adapter is set only when the address response arrives, so until then the popup shows
		// just the header.
		cityTask();
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				text_area.setText(mListModels.get(position - 1).getName());
				code = mListModels.get(position - 1).getCode();
				prepare();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}

		});
		// Width is half the screen less 50 px, e.g. 1080 px wide gives 490; the true flag makes
		// the popup focusable.
		popupWindow = new PopupWindow(view, display.getWidth() / 2 - 50,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));
		popupWindow.showAsDropDown(v);
		// Dims the activity window while the popup is open; poponDismissListener restores full
		// opacity on any dismissal.
		backgroundAlpha(0.8f);
		popupWindow.setOnDismissListener(new poponDismissListener());
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = v.findViewById(R.id.lv_group).getHeight();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A release below the list's bottom edge, still inside the popup view, closes
					// it; returning true consumes every touch on the container.
					if (y > height) {
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * Posts the city value to the address service; on success the areas are appended to
	 * mListModels and shown in lv_group through a new AddressListAdapter.
	 */
	private void cityTask() {
		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject();
		try {
			json.put("d_parent", parent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("json", json.toString());
		HttpUtil.post("http://www.service-host.example/services/getAddressList",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						mAddressList = BasicUtil.getAddressList(new String(
								responseBody));
						boolean isSuccess = mAddressList.isSuccess();
						String msg = mAddressList.getMsg();
						if (isSuccess) {
							mListModels
									.addAll(GetDataInfo.getCityList(mAddressList));
							AddressListAdapter myArrayAdapter = new AddressListAdapter(
									HousekeeperActivity.this, mListModels);
							lv_group.setAdapter(myArrayAdapter);
						} else {
							showToast(msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast(getString(R.string.load_dialog_fwf));
					}
				});
	}

	public void sort(View v) {
		groups.clear();
		groups.add("评价排序");
		groups.add("订单排序");
		groups.add("价格排序");
		// showWindow must run before the listener is set, since it creates the lv_group used
		// below.
		showWindow(v);
		// No header here, so position maps straight to groups and to sort codes 1, 2 and 3; any
		// other position keeps the previous code.
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				text_sort.setText(groups.get(position));
				if (position == 0) {
					sort = "1";
				} else if (position == 1) {
					sort = "2";
				} else if (position == 2) {
					sort = "3";
				}
				prepare();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}

			}
		});

	}

	/**
	 * Builds the sort popup from a GroupAdapter over groups; sizing, dimming and outside-touch
	 * handling match the area popup.
	 */
	private void showWindow(View parent) {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.listview, null);
		lv_group = (ListView) view.findViewById(R.id.lv_group);
		GroupAdapter groupAdapter = new GroupAdapter(this, groups);
		lv_group.setAdapter(groupAdapter);
		popupWindow = new PopupWindow(view, display.getWidth() / 2 - 50,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));
		popupWindow.showAsDropDown(parent);
		backgroundAlpha(0.8f);
		popupWindow.setOnDismissListener(new poponDismissListener());
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = v.findViewById(R.id.lv_group).getHeight();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height) {
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	/**
	 * Changes the alpha of the whole activity window: 0.8 while a popup is open, 1 when it closes.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
}
