/*
 * Shows a paged list of workers fetched from a server and lets the user filter it by region and
 * type and change its sort order through three drop-down popups. A filter or sort choice writes
 * one of the fields sort, code or zxlx, then prepare() re-requests page one with those values.
 * Pull-to-refresh and load-more go through the same getWorkerTask request with a different page.
 * The region and type popups each start their own request to fill their list, clearing the backing
 * list first and appending the reply; the sort popup uses three fixed labels. Only the latest
 * popup and its list are held in fields, and tapping a worker opens ForemanActivity with that
 * worker in a bundle.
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
import android.view.MotionEvent;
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
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.AddressListAdapter;
import com.dorsario.wyyf.adapter.DecorationListAdapter;
import com.dorsario.wyyf.adapter.GroupAdapter;
import com.dorsario.wyyf.adapter.MyListAdapter;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.ForemanActivity;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.model.AddressList;
import com.dorsario.wyyf.model.AddressListModel;
import com.dorsario.wyyf.model.IService;
import com.dorsario.wyyf.model.LabourCodeModel;
import com.dorsario.wyyf.utils.BasicUtil;
import com.dorsario.wyyf.utils.GetDataInfo;
import com.dorsario.wyyf.utils.JSON;
import com.dorsario.wyyf.utils.MyApplication;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.dorsario.wyyf.utils.Utils;
import com.dorsario.wyyf.view.XListView;
import com.dorsario.wyyf.view.XListView.IXListViewListener;
import com.lidroid.xutils.ViewUtils;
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

public class FindForemanFragment extends Fragment implements
		OnItemClickListener, IXListViewListener, OnClickListener {
	@ViewInject(R.id.deco_allregions)
	private LinearLayout allregions;
	@ViewInject(R.id.deco_sort)
	private LinearLayout deco_sort;
	@ViewInject(R.id.deco_decorationtype)
	private LinearLayout decorationtype;
	@ViewInject(R.id.text_area)
	private TextView text_area;
	@ViewInject(R.id.text_zxlx)
	private TextView text_zxlx;
	@ViewInject(R.id.text_sort)
	private TextView text_sort;
	@ViewInject(R.id.image_area)
	private ImageView image_area;
	@ViewInject(R.id.image_zxlx)
	private ImageView image_zxlx;
	@ViewInject(R.id.image_sort)
	private ImageView image_sort;
	@ViewInject(R.id.deco_list)
	private XListView mListView;
	private MyHintProgress progress;
	/**
	 * Labels of the sort popup, refilled on each opening; their indexes 0 to 2 pick the sort code
	 * in sort().
	 */
	private List<String> groups = new ArrayList<String>();
	/**
	 * List inside the most recently built popup; each popup builder reassigns it, and sort()
	 * relies on showWindow having set it first.
	 */
	private ListView lv_group;
	private PopupWindow popupWindow;
	/**
	 * Starts false and flips on every sort choice, so successive choices alternate between the two
	 * sets of codes in sort().
	 */
	private boolean isflag;
	/**
	 * Set in onAttach, which the fragment lifecycle runs before onCreateView, so the lookup and
	 * first request there can use it.
	 */
	private Activity activity;
	private MyListAdapter mAdapter;
	/**
	 * Type entries from the last getLabourCodeTask reply; cleared when the type popup opens so a
	 * second opening does not list them twice.
	 */
	List<LabourCodeModel> list = new ArrayList<LabourCodeModel>();
	/**
	 * Static, so one value is shared by every instance of this fragment; getWorkerTask reads it to
	 * choose page 1 or the adapter's current page.
	 */
	private static boolean isRefreshing;
	private AddressList mAddressList;
	/**
	 * Region entries behind the region popup; its header row sits above them, so list position p
	 * maps to index p-1.
	 */
	private List<AddressListModel> mListModels = new ArrayList<AddressListModel>();
	/**
	 * Sent as sequence; holds 3 until the first sort choice replaces it.
	 */
	private String sort="3";
	/**
	 * Region code sent as ae_st_shxian; empty at start and after the all-regions header row is
	 * picked.
	 */
	private String code = "";
	/**
	 * Type filter sent as ba_st_type: one type value, or all loaded values joined by commas.
	 */
	private String zxlx="";
	/**
	 * Looked up from MyApplication.city in onCreateView and sent as father in both the worker and
	 * region requests; stays null if the lookup throws.
	 */
	private String parent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.decoration_findforeman,
				container, false);
		// Injection fills every @ViewInject field from mView, so the listeners below can only be
		// attached after this call.
		ViewUtils.inject(this, mView);
		progress = new MyHintProgress();
		allregions.setOnClickListener(this);
		decorationtype.setOnClickListener(this);
		deco_sort.setOnClickListener(this);
		// Load-more starts enabled; each successful reply then turns it on or off from the
		// server's last flag.
		mListView.setPullLoadEnable(true);
		mListView.setEmptyView(mView.findViewById(R.id.myText));
		mListView.setXListViewListener(this);
		mAdapter = new MyListAdapter(inflater.getContext(), true);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		try {
			JSON mJson = new JSON(activity);
			parent = mJson.queryValue(MyApplication.city);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Loads page one as soon as the view exists.
		prepare();
		return mView;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity=activity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle=new Bundle();
		// The tapped position is shifted down by one before indexing the adapter's services, so
		// position 1 opens the first worker.
		bundle.putSerializable("data", mAdapter.getServices().get(position-1));
		Intent intent = new Intent(activity, ForemanActivity.class);
		intent.putExtra("data", bundle);
		activity.startActivity(intent);
	}
	private void getWorkerTask(final Context context) {
		// Without a network, onLoad still runs so the list's refresh and load-more indicators stop
		// instead of staying active.
		if (!Utils.checkNetwork(context)) {
			Toast.makeText(context, "当前网络不可用!", Toast.LENGTH_SHORT).show();
			onLoad();
			return;
		}
		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject();
		final int page;
		// A refresh asks for page 1; load-more asks for whatever page the adapter reports as
		// current.
		if (isRefreshing) {
			page = 1;
		} else {
			page = mAdapter.getCurPage();
		}
		// Copied now, so the reply clears the rows only if this request was a refresh.
		final boolean refreshing = isRefreshing;
		try {
			// Every request carries the current filter and sort fields, so a new choice followed
			// by prepare() reloads with it.
			json.put("ae_st_type", "6");
			json.put("sequence", sort);
			json.put("ae_st_shxian", code);
			json.put("ba_st_type", zxlx);
			json.put("pageIndex", page);
			json.put("father", parent);
			json.put("pageSize", mAdapter.getPageCount());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("json", json.toString());
		HttpUtil.post(Constant.getWorkerUrl(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						progress.initProgress(activity);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							JSONObject json = new JSONObject(new String(
									responseBody));
							boolean isSuccess = json.getBoolean("success");
							String msg = json.getString("msg");
							// When success is false, the server's msg is shown and the list keeps
							// its rows.
							if (isSuccess) {
								json = json.getJSONObject("result");
								boolean isLast = json.getBoolean("last");
								List<IService> services = new ArrayList<IService>();
								JSONArray array = json.getJSONArray("list");
								for (int i = 0; i < array.length(); i++) {
									IService item = new IService();
									JSONObject o = array
											.getJSONObject(i);
									// Entries whose ae_st_name is missing or null are skipped, so
									// fewer rows can be added than the array holds.
									if (!o.isNull("ae_st_name")) {
										item.setHeadPath(o
												.getString("ag_st_url"));
										item.setIntroduction(o
												.getString("ae_st_intro"));
										item.setSex(o.getString("ae_st_sex"));
										item.setLevel(o
												.getString("ba_st_grade"));
										item.setAge(o.getString("ae_nm_age"));
										item.setServiceId(o
												.getString("ae_st_id"));
										item.setName(o.getString("ae_st_name"));
										item.setOrderSum(o
												.getString("ordersum"));
										item.setTeamIntroduction(o
												.getString("ba_st_team_intro"));
										// A missing team size becomes 0 instead of failing the
										// entry.
										if (!o.isNull("ba_st_teamnum")) {
											item.setTeamSum(o
													.getString("ba_st_teamnum"));
										} else {
											item.setTeamSum("0");
										}
										item.setBa_st_price(o
												.getString("ba_st_price"));
										services.add(item);
									}

								}
								// Old rows are dropped only after the whole page has parsed, so a
								// failed or malformed refresh reply leaves the previous list on
								// screen.
								if (refreshing)
									mAdapter.clearData();
								if (services != null) {
									mAdapter.addRecord(services);
								}
								// The server's last flag decides whether a further pull-to-load is
								// offered.
								if (isLast) {
									mListView.setPullLoadEnable(false);
								} else {
									mListView.setPullLoadEnable(true);
								}
							} else {
								Toast.makeText(context, msg, Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							// A reply that is not the expected JSON is only logged; onFinish still
							// closes the progress hint and stops the indicators.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(context, R.string.load_dialog_fwf,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (progress != null) {
							progress.dismiss();
						}
						onLoad();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Each tab highlights its own arrow and label and resets the other two before opening its
		// popup.
		switch (v.getId()) {
		case R.id.deco_allregions:
			image_area.setImageResource(R.drawable.ic_dropdown_select);
			image_zxlx.setImageResource(R.drawable.ic_dropdown_normal);
			image_sort.setImageResource(R.drawable.ic_dropdown_normal);
			text_area.setTextColor(getResources().getColor(R.color.title_bg));
			text_zxlx.setTextColor(getResources().getColor(R.color.black));
			text_sort.setTextColor(getResources().getColor(R.color.black));
			allregions(v);
			break;
		case R.id.deco_decorationtype:
			image_area.setImageResource(R.drawable.ic_dropdown_normal);
			image_zxlx.setImageResource(R.drawable.ic_dropdown_select);
			image_sort.setImageResource(R.drawable.ic_dropdown_normal);
			text_area.setTextColor(getResources().getColor(R.color.black));
			text_zxlx.setTextColor(getResources().getColor(R.color.title_bg));
			text_sort.setTextColor(getResources().getColor(R.color.black));
			decorationtype(v);
			break;
		case R.id.deco_sort:
			image_area.setImageResource(R.drawable.ic_dropdown_normal);
			image_zxlx.setImageResource(R.drawable.ic_dropdown_normal);
			image_sort.setImageResource(R.drawable.ic_dropdown_select);
			text_area.setTextColor(getResources().getColor(R.color.black));
			text_zxlx.setTextColor(getResources().getColor(R.color.black));
			text_sort.setTextColor(getResources().getColor(R.color.title_bg));
			sort(v);
			break;
		default:
			break;
		}

	}
	/**
	 * Marks the next request as a refresh so getWorkerTask asks for page 1 and the reply replaces
	 * the rows.
	 */
	private void prepare() {
		isRefreshing = true;
		getWorkerTask(activity);
	}

	public void allregions(View v) {
		// Emptied before cityTask appends to it, so reopening the popup lists each region once.
		mListModels.clear();
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		View view = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.listview, null);
		lv_group = (ListView) view.findViewById(R.id.lv_group);
		View header = LayoutInflater.from(activity).inflate(
				R.layout.city_item, null);
		// The header is row 0 of lv_group, which is why the item listener below subtracts one.
		lv_group.addHeaderView(header);
		TextView textView = (TextView) header.findViewById(R.id.text1);
		textView.setText("全部区域");
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing code drops the region filter, then the list reloads from page one.
				FindForemanFragment.this.text_area.setText("全部区域");
				code = "";
				prepare();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		// The popup is shown before this reply arrives; until then it holds only the header row.
		cityTask();
		lv_group.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				text_area.setText(mListModels.get(position-1).getName());
				code = mListModels.get(position-1).getCode();
				prepare();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		// Half the screen width minus 50 pixels; on a 1080-pixel-wide screen that gives 490.
		popupWindow = new PopupWindow(view, display.getWidth() / 2 - 50,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));
		popupWindow.showAsDropDown(v);
		// A finger lifted below the list's height inside the popup's root view closes the popup;
		// returning true consumes every touch on that root view.
		view.setOnTouchListener(new View.OnTouchListener() {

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
		// Dims the activity window to 0.8 while the popup is open; the dismiss listener sets it
		// back to 1.
		backgroundAlpha(0.8f);
		popupWindow.setOnDismissListener(new poponDismissListener());
	}

	/**
	 * Dismiss handler attached to all three popups; it restores full window opacity.
	 */
	class poponDismissListener implements OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the activity window's own alpha, so the whole activity fades, not only the area
		// behind the popup.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		activity.getWindow().setAttributes(lp);
	}

	private void cityTask() {
		// The popup list open now gets the reply, even if another popup has opened since.
		final ListView group = lv_group;
		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject();
		try {
			json.put("d_parent", parent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("json", json.toString());
		HttpUtil.post("http://www.service-host.example/services/getAddressList", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// BasicUtil parses the whole reply into an AddressList; its success flag
						// decides between filling the list and showing msg.
						mAddressList = BasicUtil.getAddressList(new String(
								responseBody));
						boolean isSuccess = mAddressList.isSuccess();
						String msg = mAddressList.getMsg();
						if (isSuccess) {
							// Appends to mListModels, which allregions emptied, then gives the
							// captured list a fresh adapter over it.
							mListModels.addAll(GetDataInfo
									.getCityList(mAddressList));
							AddressListAdapter myArrayAdapter = new AddressListAdapter(
									activity, mListModels);
							group.setAdapter(myArrayAdapter);
						} else {
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(activity, R.string.load_dialog_fwf,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void getLabourCodeTask() {
		// As in cityTask, the reply goes to the type popup that asked for it.
		final ListView group = lv_group;
		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject();
		try {
			json.put("tag", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("json", json.toString());
		HttpUtil.post("http://www.service-host.example/services/getLabourCode", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							JSONObject object = new JSONObject(new String(
									responseBody));
							boolean isSuccess = object.getBoolean("success");
							String msg = object.getString("msg");
							if (isSuccess) {
								JSONArray array = object.getJSONArray("result");
								for (int i = 0; i < array.length(); i++) {
									// opt returns the element without checking its type, so the
									// cast expects each array element to be an object.
									JSONObject jsonObject2 = (JSONObject) array.opt(i);
									LabourCodeModel adv = new LabourCodeModel();
									adv.setAb_st_name(jsonObject2
											.getString("ab_st_name"));
									adv.setAb_st_value(jsonObject2
											.getString("ab_st_value"));
									// Appended to the list that decorationtype cleared; the header
									// and item listeners there read from it.
									list.add(adv);
								}
								DecorationListAdapter groupAdapter = new DecorationListAdapter(
										activity, list);
								group.setAdapter(groupAdapter);
							} else {
								Toast.makeText(activity, msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(activity, R.string.load_dialog_fwf,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	public void decorationtype(View v) {
		list.clear();
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		View view = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.listview, null);
		lv_group = (ListView) view.findViewById(R.id.lv_group);
		View header = LayoutInflater.from(activity).inflate(
				R.layout.city_item, null);
		lv_group.addHeaderView(header);
		TextView textView = (TextView) header.findViewById(R.id.text1);
		textView.setText("所有类型");
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins every loaded type value with commas, e.g. values A and B give A,B, so the
				// request covers all of them; with nothing loaded zxlx becomes empty.
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < list.size(); i++) {
					sb.append(list.get(i).getAb_st_value()).append(",");
				}
				// drop the trailing separator, if any types were loaded
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}
				zxlx=sb.toString();
				FindForemanFragment.this.text_zxlx.setText("所有类型");
				prepare();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		// Started before the popup is shown, as in allregions, so the list fills in when the reply
		// arrives.
		getLabourCodeTask();
		lv_group.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Position 0 is the header, so position p is list entry p-1.
				text_zxlx.setText(list.get(position-1).getAb_st_name());
				zxlx=list.get(position-1).getAb_st_value();
				prepare();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		popupWindow = new PopupWindow(view, display.getWidth() / 2 - 50,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));
		popupWindow.showAsDropDown(v);
		backgroundAlpha(0.8f);
		popupWindow.setOnDismissListener(new poponDismissListener());
		view.setOnTouchListener(new View.OnTouchListener() {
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

	public void sort(View v) {
		// Refilled with the three fixed labels on each opening.
		groups.clear();
		groups.add("评价排序");
		groups.add("订单排序");
		groups.add("价格排序");
		// showWindow assigns lv_group, so the listener below has to be set after it.
		showWindow(v);
		lv_group.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// This popup has no header row, so position indexes groups directly.
				text_sort.setText(groups.get(position));
				// Traced order: isflag starts false, so a first pick of row 0 sends 11, the next
				// pick of row 0 sends 1, then 11 again; the flip happens whichever row is chosen.
				if (isflag) {
					if (position == 0) {
						sort = "1";
					}else if (position == 1) {
						sort = "2";
					}else if (position ==2) {
						sort = "3";
					}
				}else {
					if (position == 0) {
						sort = "11";
					}else if (position == 1) {
						sort = "21";
					}else if (position ==2) {
						sort = "31";
					}
				}
				isflag = !isflag;
				prepare();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Builds the sort popup from groups with the same width, dimming, dismiss and outside-touch
	 * handling as the region and type popups.
	 */
	private void showWindow(View parent) {
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		View view = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.listview, null);
		lv_group = (ListView) view.findViewById(R.id.lv_group);
		GroupAdapter groupAdapter = new GroupAdapter(activity, groups);
		lv_group.setAdapter(groupAdapter);
		popupWindow = new PopupWindow(view, display.getWidth() / 2 - 50,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));
		popupWindow.showAsDropDown(parent);
		backgroundAlpha(0.8f);
		popupWindow.setOnDismissListener(new poponDismissListener());
		view.setOnTouchListener(new View.OnTouchListener() {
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
	/**
	 * Stops both list indicators and stamps the refresh time as hours, minutes and seconds. It runs
	 * once the reply is handled, so no second load starts while one is in flight.
	 */
	private void onLoad() {
		// Stamped with the device clock at the moment the load finished.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String str = sdf.format(new Date());
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(str);
	}
	@Override
	public void onRefresh() {
		// Pull-down: asks for page 1, and the reply replaces the rows.
		isRefreshing = true;
		getWorkerTask(activity);
	}

	@Override
	public void onLoadMore() {
		// Pull-up: asks for the adapter's current page, and the reply is appended to the rows.
		isRefreshing = false;
		getWorkerTask(activity);
	}
}
