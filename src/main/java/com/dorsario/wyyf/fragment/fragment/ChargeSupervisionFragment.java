/*
 * Shows a paged, pull-to-refresh list of workers fetched from a remote endpoint, filtered by a
 * district code and ordered by a sort key picked from two drop-down popups. onCreateView injects
 * the views, looks up the current city's code in the local database, and calls prepare to load the
 * first page. Refresh, load-more and every popup choice all end in getMyserVice, which builds the
 * query from the shared fields sort, code and parent. isRefreshing decides whether the page index
 * resets to 1 and whether the reply replaces or extends the rows. Both popups share lv_group and
 * popupWindow, and each one dims the activity window until it is dismissed.
 */
package com.dorsario.wyyf.fragment.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.dorsario.wyyf.fragment.activity.WorkerActivity;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.model.AddressList;
import com.dorsario.wyyf.model.AddressListModel;
import com.dorsario.wyyf.model.DistrictModel;
import com.dorsario.wyyf.model.IService;
import com.dorsario.wyyf.utils.BasicUtil;
import com.dorsario.wyyf.utils.GetDataInfo;
import com.dorsario.wyyf.utils.MyApplication;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.dorsario.wyyf.utils.Utils;
import com.dorsario.wyyf.view.XListView;
import com.dorsario.wyyf.view.XListView.IXListViewListener;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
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

public class ChargeSupervisionFragment extends Fragment implements OnItemClickListener, IXListViewListener, OnClickListener {
	private Activity activity;
	@ViewInject(R.id.house_list)
	private XListView mListView;

	@ViewInject(R.id.house_allregions)
	private LinearLayout allregions;
	@ViewInject(R.id.house_sort)
	private LinearLayout house_sort;

	/**
	 * Set to true by prepare and onRefresh and to false by onLoadMore; getMyserVice reads it when
	 * it builds each request.
	 */
	private boolean isRefreshing;
	private MyListAdapter mAdapter;
	private MyHintProgress progress;

	@ViewInject(R.id.text_area)
	private TextView text_area;
	@ViewInject(R.id.text_sort)
	private TextView text_sort;
	@ViewInject(R.id.image_area)
	private ImageView image_area;
	@ViewInject(R.id.image_sort)
	private ImageView image_sort;

	private ListView lv_group;
	/**
	 * Labels for the sort popup; the tapped position selects the value of sort.
	 */
	private List<String> groups = new ArrayList<String>();
	private AddressList mAddressList;
	/**
	 * District rows for the area popup, cleared each time it opens and refilled by cityTask's
	 * reply.
	 */
	private List<AddressListModel> mListModels = new ArrayList<AddressListModel>();
	private PopupWindow popupWindow;
	/**
	 * Starts at the value that the third sort label also sets, so the first load uses that
	 * ordering.
	 */
	private String sort = "3";
	/**
	 * Code of the current city from the local database; it is sent as "father" in worker requests
	 * and as "d_parent" in district requests.
	 */
	private String parent;
	/**
	 * District filter sent with each worker request; the all-regions header resets it to an empty
	 * string.
	 */
	private String code = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.house_charge, container, false);
		// Must run before the listener calls below, because the @ViewInject fields stay null until
		// injection fills them.
		ViewUtils.inject(this, mView);
		allregions.setOnClickListener(this);
		house_sort.setOnClickListener(this);
		// Load-more starts enabled; each successful reply then turns it off or on from the
		// server's "last" flag.
		mListView.setPullLoadEnable(true);
		mListView.setEmptyView(mView.findViewById(R.id.myText));
		// The adapter must exist before prepare, since getMyserVice reads the page size and the
		// current page from it.
		mAdapter = new MyListAdapter(inflater.getContext(), false);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		progress = new MyHintProgress();
		// Uses the activity stored in onAttach, which runs before onCreateView.
		DbUtils dbUtils = DbUtils.create(activity);
		try {
			DistrictModel Parent = dbUtils.findFirst(Selector.from(DistrictModel.class).where("name", "=", MyApplication.city));
			// If the lookup throws or finds no row for the city, parent stays null, and
			// JSONObject.put with a null value leaves "father" out of both requests.
			if (Parent != null)
				parent = Parent.getCode();
		} catch (DbException e) {
			e.printStackTrace();
		}
		// The first load is a refresh, so it requests page 1.
		prepare();
		return mView;
	}

	/**
	 * Used by the first load and by every popup choice, so a new filter always starts again at
	 * page 1 and replaces the rows. onRefresh skips this and shows only the pull indicator, not
	 * the progress dialog.
	 */
	private void prepare() {
		isRefreshing = true;
		progress.initProgress(activity);
		getMyserVice(activity);
	}

	// 获取服务信息
	private void getMyserVice(final Context context) {
		if (!Utils.checkNetwork(context)) {
			Toast.makeText(context, "当前网络不可用!", Toast.LENGTH_SHORT).show();
			// No request is made on this path, so onFinish never runs and the progress and the
			// pull indicators must be closed here.
			if (progress != null)
				progress.dismiss();
			onLoad();
		} else {
			RequestParams params = new RequestParams();
			JSONObject json = new JSONObject();
			int page = 1;
			// A refresh asks for page 1; a load-more asks for whatever page the adapter reports as
			// current.
			if (isRefreshing) {
				page = 1;
			} else {
				page = mAdapter.getCurPage();
			}
			// Copied now, so the reply clears the rows only if this request was a refresh.
			final boolean refreshing = isRefreshing;
			try {
				json.put("ae_st_type", "4");
				json.put("ba_st_type", "13");
				json.put("sequence", sort);
				json.put("ae_st_shxian", code);
				json.put("pageIndex", page);
				json.put("father", parent);
				json.put("pageSize", mAdapter.getPageCount());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The whole query travels as one "json" parameter on a GET request.
			params.put("json", json.toString());
			HttpUtil.get(Constant.getWorkerUrl(), params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

					try {
						// The reply must hold "success" and "msg", plus "result" with "last" and
						// "list" on success. A missing key throws JSONException, which is caught
						// with the rows unchanged, and onFinish still runs.
						JSONObject json = new JSONObject(new String(arg2));
						boolean isSuccess = json.getBoolean("success");
						String msg = json.getString("msg");
						List<IService> services = new ArrayList<IService>();
						if (isSuccess) {
							json = json.getJSONObject("result");
							boolean isLast = json.getBoolean("last");
							JSONArray array = json.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								IService item = new IService();
								JSONObject o = array.getJSONObject(i);
								item.setPhoneNum(o.getString("ae_st_tell"));
								item.setHeadPath(o.getString("ag_st_url"));
								item.setIntroduction(o.getString("ae_st_intro"));
								item.setSex(o.getString("ae_st_sex"));
								// getString turns a JSON null into the text "null", so grade,
								// order count and team count are set only when present; the other
								// fields are copied as text even when null.
								if (!o.getString("ba_st_grade").equals("null"))
									item.setLevel(o.getString("ba_st_grade"));
								item.setAge(o.getString("ae_nm_age"));
								item.setServiceId(o.getString("ae_st_id"));
								item.setName(o.getString("ae_st_name"));
								if (!o.getString("ordersum").equals("null"))
									item.setOrderSum(o.getString("ordersum"));
								item.setTeamIntroduction(o.getString("ba_st_team_intro"));
								if (!o.getString("ba_st_teamnum").equals("null"))
									item.setTeamSum(o.getString("ba_st_teamnum"));
								item.setBa_st_price(o.getString("ba_st_price"));
								services.add(item);
							}
							// Clearing happens only after the whole list has parsed, so a bad item
							// leaves the old rows in place.
							if (refreshing) {
								mAdapter.clearData();
							}
							if (services != null) {
								mAdapter.addRecord(services);
							}
							// Once the server marks the last page, pull-up stops asking for more
							// pages until a later reply re-enables it.
							if (isLast) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}
						} else {
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					// On a network failure the current rows are kept and only a toast is shown.
					Toast.makeText(context, R.string.load_dialog_fwf, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinish() {
					// Runs after both onSuccess and onFailure, so the dialog and the pull
					// indicators close on either outcome.
					super.onFinish();
					// 关闭进度条
					if (progress != null)
						progress.dismiss();
					onLoad();
				}
			});
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// Position is reduced by one, so list row 1 maps to the first service in the adapter.
		bundle.putSerializable("data", mAdapter.getServices().get(position - 1));
		Intent intent = new Intent(activity, WorkerActivity.class);
		intent.putExtra("data", bundle);
		intent.putExtra("type", "10");
		intent.putExtra("name", "预约监理师");
		intent.putExtra("title","监理师个人信息");
		activity.startActivity(intent);
	}
	
	@Override
	public void onRefresh() {
		isRefreshing = true;
		getMyserVice(activity);
	}
	@Override
	public void onLoadMore() {
		// Leaves the page index to the adapter and appends the reply's rows to the existing ones.
		isRefreshing = false;
		getMyserVice(activity);
	}
	/** 完成加载数据: runs once the reply is handled, so no second load starts while one is in flight. */
	private void onLoad() {
		// Stamps the stop time, for example "14:05:09", as the list's last refresh time.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		String str = format.format(new Date());
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(str);
	}

	@Override
	public void onClick(View v) {
		// Highlights the tapped tab's icon and text, resets the other tab, then opens that tab's
		// popup.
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
	
	/**
	 * Builds a new area popup on every click, with an "all regions" header row above the districts
	 * that cityTask fills in later.
	 */
	public void allregions(View v) {
		// Without this, every reopening would add the districts again after the old ones.
		mListModels.clear();
		

		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		View view = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.listview, null);
		lv_group = (ListView) view.findViewById(R.id.lv_group);
		View header = LayoutInflater.from(activity).inflate(
				R.layout.city_item, null);
		lv_group.addHeaderView(header);
		TextView textView = (TextView) header.findViewById(R.id.text1);
		textView.setText("全部区域");
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				text_area.setText("全部区域");
				code="";
				prepare();
				if (popupWindow != null)
					popupWindow.dismiss();

			}
		});
		// The request is asynchronous, so the popup shows only the header until the reply sets an
		// adapter.
		cityTask();
		lv_group.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The header added above holds position 0, so district rows are looked up one
				// index lower.
				text_area.setText(mListModels.get(position - 1).getName());
				code = mListModels.get(position - 1).getCode();
				prepare();
				if (popupWindow != null)
					popupWindow.dismiss();

			}
		});
		// The width is half the screen minus 50 pixels; on a 1080-pixel display that gives 490.
		popupWindow = new PopupWindow(view, display.getWidth() / 2 - 50,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		// 设置背景颜色
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));
		// 设置窗口显示的位置
		popupWindow.showAsDropDown(v);
        // Dims the whole activity window while the popup is open; poponDismissListener restores
        // it.
        backgroundAlpha(0.8f);
		popupWindow.setOnDismissListener(new poponDismissListener());
	}
	
	// 设置屏幕透明度  
    public void backgroundAlpha(float bgAlpha)  
    {  
        // Changes the alpha of the activity's entire window, not just this fragment's views.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();  
        lp.alpha = bgAlpha;  
        activity.getWindow().setAttributes(lp); 
    }
	// 城区
	private void cityTask() {
		// The popup list open now gets the reply, even if another popup has opened since.
		final ListView group = lv_group;
		// Posts the city code as "d_parent". On success the districts are appended to mListModels
		// and a new adapter is set on the captured list; otherwise the server's message is shown.
		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject();
		try {
			json.put("d_parent", parent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("json", json.toString());
		HttpUtil.post("http://www.appservice.example/services/getAddressList", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							byte[] arg2) {
						mAddressList = BasicUtil.getAddressList(new String(
								arg2));
						boolean isSuccess = mAddressList.isSuccess();
						String msg = mAddressList.getMsg();
						if (isSuccess) {
							mListModels.addAll(GetDataInfo
									.getCityList(mAddressList));
							AddressListAdapter myArrayAdapter = new AddressListAdapter(
									activity, mListModels);
							group.setAdapter(myArrayAdapter);
						} else {
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						Toast.makeText(activity, R.string.load_dialog_fwf,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Rebuilds the three sort labels each time, then opens the popup with them.
	 */
	public void sort(View v) {
		groups.clear();
		groups.add("评价排序");
		groups.add("订单排序");
		groups.add("价格排序");
		showWindow(v);
		// Must come after showWindow, which replaces lv_group; this list has no header, so
		// position maps directly: 0, 1 and 2 set sort to "1", "2" and "3".
		lv_group.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				text_sort.setText(groups.get(position));
				if (position == 0) {
					sort = "1";
				} else if (position == 1) {
					sort = "2";
				} else if (position == 2) {
					sort = "3";
				}
				prepare();
				if (popupWindow != null)
					popupWindow.dismiss();

			}
		});
	}

	/**
	 * Creates a new popup over the groups labels with the same size, background, dimming and
	 * dismiss handling as the area popup.
	 */
	private void showWindow(View parent) {

		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		View view = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.listview, null);
		lv_group = (ListView) view.findViewById(R.id.lv_group);
		GroupAdapter groupAdapter = new GroupAdapter(activity, groups);
		lv_group.setAdapter(groupAdapter);
		popupWindow = new PopupWindow(view, display.getWidth() / 2 - 50,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		// 设置背景颜色
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));
		// 设置窗口显示的位置
		popupWindow.showAsDropDown(parent);
		backgroundAlpha(0.8f);
		popupWindow.setOnDismissListener(new poponDismissListener());
	}
	

	/**
	 * Runs on every dismissal, including an outside touch or a selection, and returns the window
	 * to full opacity.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);  
		}

	}

}
