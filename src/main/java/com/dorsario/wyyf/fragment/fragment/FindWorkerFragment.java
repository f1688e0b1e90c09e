/*
 * Shows a pageable list of workers fetched from the worker service, with three dropdown filters
 * above it for area, worker type and sort order. Each filter pick stores its value in code, type
 * or sort and calls prepare(), which reloads page 1 through getWorkerTask. Pull-to-refresh and
 * load-more use the same path, and the static isRefreshing flag chooses between replacing rows and
 * appending them. The popups share the popupWindow and lv_group fields, which point at whichever
 * popup was built last. The activity window is dimmed while a popup is open and restored when it
 * closes.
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
import android.view.ViewGroup;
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
import com.dorsario.wyyf.adapter.DecorationListAdapter;
import com.dorsario.wyyf.adapter.GroupAdapter;
import com.dorsario.wyyf.adapter.MyListAdapter;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.WorkerActivity;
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

/**
 * 找师傅Fragment
 */
public class FindWorkerFragment extends Fragment implements AdapterView.OnItemClickListener,XListView.IXListViewListener,View.OnClickListener{
		
	/**
	 * Pull-to-refresh list. Its rows sit one position after the adapter's records, so click
	 * handlers subtract one.
	 */
	@ViewInject(R.id.deco_list)
	private XListView mListView;	
	/**
	 * Holds the loaded worker records. It also supplies the page number and page size sent with
	 * each load-more request.
	 */
	private MyListAdapter mAdapter;
	/**
	 * Shown by prepare() and dismissed by every outcome of getWorkerTask: no network, success or
	 * failure.
	 */
	private MyHintProgress progress;
	/**
	 * Static, so every instance of this fragment shares it. It picks page 1 when the request is
	 * built and is copied then, so onSuccess clears the old rows only for a refresh.
	 */
	private static boolean isRefreshing;
	/**
	 * Set in onAttach. It supplies the Context for requests, toasts, inflation and window dimming,
	 * so it must be set before onCreateView runs.
	 */
	private Activity activity;
	/**
	 * Labels for the sort popup, which has no header row, so a click position indexes it directly.
	 */
	private List<String> groups=new ArrayList<String>();			//存放item条目数据源
	/**
	 * Reassigned by each popup builder. Request callbacks copy it first so their reply reaches the
	 * list that asked for it.
	 */
	private ListView lv_group;										//创建listview
	/**
	 * Flips after every sort pick, whatever item was picked. It starts false, so the first pick
	 * sends the two-digit codes.
	 */
	private boolean isflag;
	/**
	 * Only the most recent popup; the dismiss calls in the click handlers act on this field.
	 */
	private PopupWindow popupWindow;								//PopupWindow创建
	
	/******文本初始化******/
	@ViewInject(R.id.text_area)
	private TextView text_area;
	@ViewInject(R.id.text_type)
	private TextView text_type;
	@ViewInject(R.id.text_sort)
	private TextView text_sort;
	
	/******图片初始化******/
	@ViewInject(R.id.image_area)
	private ImageView image_area;
	@ViewInject(R.id.image_type)
	private ImageView image_type;
	@ViewInject(R.id.image_sort)
	private ImageView image_sort;
	
	/******线性布局******/
	@ViewInject(R.id.deco_allregions)
	private LinearLayout allregions;		//线性布局  区域
	@ViewInject(R.id.deco_decorationtype)
	private LinearLayout decorationtype;	//线性布局  装修类型
	@ViewInject(R.id.deco_sort)
	private LinearLayout deco_sort;			//线性布局  排序
	/**
	 * Last parsed area reply; only read inside cityTask's success callback.
	 */
	private AddressList mAddressList;		//创建地址Model
	/**
	 * Looked up from MyApplication.city in onCreateView. It is sent as "father" for workers and
	 * "d_parent" for areas, and stays null if the lookup threw.
	 */
	private String parent;
	/**
	 * Area rows for the area popup. Cleared each time that popup opens and appended to by the
	 * reply, so a header-adjusted position indexes it.
	 */
	private List<AddressListModel> mListModels=new ArrayList<AddressListModel>();
	/**
	 * Sort code sent as "sequence"; sort() replaces it with a one- or two-digit code per pick.
	 */
	private String sort="3";				//排序方式
	/**
	 * Sent as "ba_st_type": either a single type value or a comma-joined list of them.
	 */
	private String type="6,7,8,9,10,11,12";			//工种类型---默认全部类型
	/**
	 * Area code sent as "ae_st_shxian"; the "全部区域" header resets it to empty.
	 */
	private String code="";				//区域类型---默认全部区域
	/**
	 * Worker-type rows for the type popup, cleared on open and filled by getLabourCodeTask.
	 */
	List <LabourCodeModel> list=new ArrayList<LabourCodeModel>();
	/**********生命周期**********/
	public void onAttach(Activity activity){
		// The activity is kept because the network callbacks and popups use it, not the fragment,
		// as their Context.
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView=inflater.inflate(R.layout.decoration_findworker, container,false);
		// Injection fills the @ViewInject fields, so it must run before any of them is used below.
		ViewUtils.inject(this, mView);
		allregions.setOnClickListener(this);
		decorationtype.setOnClickListener(this);
		deco_sort.setOnClickListener(this);
		JSON mJson;
		try {
			mJson = new JSON(activity);
			// If this throws, the exception is only printed and parent stays null.
			parent =mJson.queryValue(MyApplication.city);
		} catch (Exception e) {
			e.printStackTrace();
		}
		progress=new MyHintProgress();
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		// Shown by the list while the adapter has no rows.
		mListView.setEmptyView(mView.findViewById(R.id.myText));
		mAdapter=new MyListAdapter(inflater.getContext(),false);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// Starts the first load of page 1 with the default filters.
		prepare();
		return mView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Bundle bundle=new Bundle();
		// Row positions run one ahead of the adapter's records, so position 1 opens
		// getServices().get(0).
		bundle.putSerializable("data", mAdapter.getServices().get(position-1));
		Intent intent=new Intent(activity,WorkerActivity.class);
		intent.putExtra("data", bundle);
		intent.putExtra("type", "8");
		intent.putExtra("name", "预约师傅");
		intent.putExtra("title", "师傅个人信息");
		activity.startActivity(intent);
	}
	
	private void prepare(){
		// Forces page 1 and a clear of the old rows, whether the caller is the first load or a
		// filter change.
		isRefreshing=true;
		progress.initProgress(activity);
		getWorkerTask(activity);
	}
	
	private void getWorkerTask(final Context context){
		// Without a network no request is sent, but the spinner and pull indicators are still
		// stopped so the UI doesn't hang.
		if(!Utils.checkNetwork(context)){
			Toast.makeText(context, "当前网络不可用!", Toast.LENGTH_SHORT).show();
			progress.dismiss();
			onLoad();
		}else{
			RequestParams params=new RequestParams();
			JSONObject json=new JSONObject();
			int page;
			// A refresh asks for page 1; a load-more asks the adapter for its current page.
			if(isRefreshing){
				page=1;
			}else{
				page=mAdapter.getCurPage();
			}
			final boolean refreshing=isRefreshing;
			try {
				json.put("ae_st_type", "4");
				json.put("ae_st_shxian", code);
				json.put("ba_st_type", type);
				json.put("sequence", sort);
				json.put("pageIndex", page);
				// When parent is null, org.json's put removes the key, so "father" is left out of
				// the request.
				json.put("father", parent);
				json.put("pageSize", mAdapter.getPageCount());//每页记录数
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put("json", json.toString());
			HttpUtil.post(Constant.getWorkerUrl(), params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					progress.dismiss();
					onLoad();
					JSONObject json;
					try {
						// The body is decoded with the platform default charset.
						json = new JSONObject(new String(responseBody));
						boolean isSuccess=json.getBoolean("success");
						String msg=json.getString("msg");
						if(isSuccess){
							json=json.getJSONObject("result");
							boolean isLast=json.getBoolean("last");
							// Every row is parsed before the adapter is touched. A missing key
							// throws, the catch skips the clear and the append, and the rows
							// already shown stay.
							List<IService> services=new ArrayList<IService>();
							JSONArray array=json.getJSONArray("list");
							for(int i=0;i<array.length();i++){
								IService item=new IService();
								JSONObject o=array.getJSONObject(i);
								item.setHeadPath(o.getString("ag_st_url"));
								item.setIntroduction(o.getString("ae_st_intro"));
								item.setSex(o.getString("ae_st_sex"));
								item.setLevel(o.getString("ba_st_grade"));
								item.setAge(o.getString("ae_nm_age"));
								item.setServiceId(o.getString("ae_st_id"));
								item.setName(o.getString("ae_st_name"));
								item.setOrderSum(o.getString("ordersum"));
								item.setTeamIntroduction(o.getString("ba_st_team_intro"));
								item.setTeamSum(o.getString("ba_st_teamnum"));
								item.setBa_st_price(o.getString("ba_st_price"));
								services.add(item);
							}
							/******加载数据******/
							if(refreshing){
								mAdapter.clearData();
							}
							if(services!=null){
								mAdapter.addRecord(services);
							}
							// The server's "last" flag turns off the load-more footer so no page
							// past the end is requested.
							if(isLast){
								mListView.setPullLoadEnable(false);
							}else{
								mListView.setPullLoadEnable(true);
							}
						}else{
							// A reply with success false shows the server's msg and leaves the
							// list as it was.
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					progress.dismiss();
					onLoad();
					Toast.makeText(context, R.string.load_dialog_fwf, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	/**
	 * Called when the response arrives, so the pull header and footer stop when data lands and no
	 * second load starts while one is in flight.
	 */
	private void onLoad() {
		// Formats the local time, for example "14:05:09", for the header's last-refresh label.
		String currentTime = new SimpleDateFormat("HH:mm:ss").format(new Date());
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(currentTime);
	}

	public void onRefresh() {
		// Pull-down resets to page 1 and replaces the rows.
		isRefreshing=true;
		getWorkerTask(activity);
	}

	public void onLoadMore() {
		// Pull-up keeps the current rows and appends the next page from the adapter.
		isRefreshing=false;
		getWorkerTask(activity);
	}
	
	/***************************开始赋值PopupWindow************************/
	@Override
	public void onClick(View v) {
		// Each tab highlights its own arrow and label, resets the other two, then opens its popup
		// anchored under the tapped view.
		switch (v.getId()) {
		case R.id.deco_allregions:                           //区域的点击事件
			image_area.setImageResource(R.drawable.ic_dropdown_select);//点击区域时，图标变为选中图标
			image_type.setImageResource(R.drawable.ic_dropdown_normal);//恢复另两个普通图标
			image_sort.setImageResource(R.drawable.ic_dropdown_normal);
			text_area.setTextColor(getResources().getColor(R.color.title_bg));//字体颜色变成主题色，另两个恢复黑色
			text_type.setTextColor(getResources().getColor(R.color.black));
			text_sort.setTextColor(getResources().getColor(R.color.black));
			allregions(v);
			break;
		case R.id.deco_decorationtype:                       //分类的点击事件
			image_area.setImageResource(R.drawable.ic_dropdown_normal);
			image_type.setImageResource(R.drawable.ic_dropdown_select);
			image_sort.setImageResource(R.drawable.ic_dropdown_normal);
			text_area.setTextColor(getResources().getColor(R.color.black));
			text_type.setTextColor(getResources().getColor(R.color.title_bg));
			text_sort.setTextColor(getResources().getColor(R.color.black));
			decorationtype(v);
			break;
		case R.id.deco_sort:                                 //排序的点击事件
			image_area.setImageResource(R.drawable.ic_dropdown_normal);
			image_type.setImageResource(R.drawable.ic_dropdown_normal);
			image_sort.setImageResource(R.drawable.ic_dropdown_select);
			text_area.setTextColor(getResources().getColor(R.color.black));
			text_type.setTextColor(getResources().getColor(R.color.black));
			text_sort.setTextColor(getResources().getColor(R.color.title_bg));
			sort(v);
			break;
		default:
			break;
		}
	}
	/****************************Pop内容部分******************************/
	public void allregions(View v){
		// Cleared before the request so reopening the popup doesn't stack a second copy of the
		// areas.
		mListModels.clear();
		WindowManager windowManager = activity.getWindowManager();  //获得窗口的管理器
		Display display = windowManager.getDefaultDisplay();        //赋值
		View view = ((LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview, null);//加载布局xml
		//初始化ListView
		lv_group = (ListView) view.findViewById(R.id.lv_group);
		//添加头部
		 View header = LayoutInflater.from(activity).inflate(R.layout.city_item, null);
		 // The header takes position 0, so area rows start at position 1 and map to mListModels
		 // index position-1.
		 lv_group.addHeaderView(header);
		 TextView textView =(TextView) header.findViewById(R.id.text1);
		 textView.setText("全部区域");
		 textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text_area.setText("全部区域");
				// An empty code stands for all areas; prepare() then reloads page 1.
				code="";
				prepare();
				if (popupWindow != null) { popupWindow.dismiss();}
			}
		});
		// The request starts before the popup exists. Its reply fills the captured list and can
		// arrive after the popup is shown.
		cityTask();
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Position 1 (the first area after the header) reads mListModels.get(0).
				text_area.setText(mListModels.get(position-1).getName());
				code=mListModels.get(position-1).getCode();
				prepare();
				if (popupWindow != null) { popupWindow.dismiss();}
			}
		});
		//创建Pop对象
		 popupWindow = new PopupWindow(view, display.getWidth() / 2 - 50,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);            						 //设置PopupWindow的焦点
		popupWindow.setOutsideTouchable(true);     						 //设置PopupWindow可以触摸PopupWindow以外的区域
		// A background drawable is set along with outside-touchable so touches outside the popup
		// can dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));//设置背景
		popupWindow.showAsDropDown(v);
		// Dims the whole activity window; poponDismissListener restores full opacity when the
		// popup closes.
		backgroundAlpha(0.8f);											//设置灰色
		popupWindow.setOnDismissListener(new poponDismissListener());	//关闭时恢复背景亮度
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A finger lifted below the list's bottom edge, in the popup root's coordinates,
				// closes the popup.
				int height = v.findViewById(R.id.lv_group).getHeight();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP &&y > height) {
					popupWindow.dismiss();
				}
				// Returns true, so the root view consumes every touch that reaches it.
				return true;
			}
		});
	}
	/*
	 * 设置窗口背景透明度
	*/
	public void backgroundAlpha(float bgAlpha) {
		// Changes the window attributes in place and writes them back, since the new alpha only
		// takes effect through setAttributes.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		activity.getWindow().setAttributes(lp);
	}
	
	/**********************获取地址List************************/
	private void cityTask(){
		// The popup list open now gets the reply, even if another popup has opened since.
		final ListView group = lv_group;
		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject();
		try {
			json.put("d_parent", parent);//父地址
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("json", json.toString());
		// Posts the parent code; the reply lists the child areas under it.
		HttpUtil.post("http://www.service-host.example/services/getAddressList",params,new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						mAddressList = BasicUtil.getAddressList(new String(response));
						boolean isSuccess = mAddressList.isSuccess();
						String msg = mAddressList.getMsg();
						if (isSuccess) {
							// Appends to the rows cleared when the popup opened, then binds a new
							// adapter over them.
							mListModels.addAll(GetDataInfo.getCityList(mAddressList));
							AddressListAdapter myArrayAdapter= new AddressListAdapter(activity, mListModels);
							group.setAdapter(myArrayAdapter);
						} else {
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						}
					}
					public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
						Toast.makeText(activity, R.string.load_dialog_fwf,Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**********************获取工种分类List************************/
	private void getLabourCodeTask() {
		// As in cityTask, the reply goes to the type popup that asked for it.
		final ListView group = lv_group;
		// Sends tag "2" to the worker-type code service.
		RequestParams params=new RequestParams();
		JSONObject json=new JSONObject();
		try {
			json.put("tag", "2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("json", json.toString());
		HttpUtil.post("http://www.service-host.example/services/getLabourCode", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					JSONObject json=new JSONObject(new String(responseBody));
					boolean isSuccess=json.getBoolean("success");
					String msg=json.getString("msg");
					
					if(isSuccess){
						
						// Each entry gives a display name and the value that is sent as the type
						// filter.
						JSONArray array=json.getJSONArray("result");
						for(int i=0;i<array.length();i++){
							JSONObject jsonobject2 = (JSONObject) array.opt(i);
							LabourCodeModel adv = new LabourCodeModel();
							adv.setAb_st_name(jsonobject2.getString("ab_st_name"));   //名称
							adv.setAb_st_value(jsonobject2.getString("ab_st_value")); //编码
							list.add(adv);
						}
						// The adapter is bound only after the loop has filled list, so the rows
						// appear all at once.
						DecorationListAdapter groupAdapter = new DecorationListAdapter(activity, list);
						//将groupAdapter 添加到 lv_group中
						group.setAdapter(groupAdapter);
					}else{			
						// A reply with success false shows the server's msg and leaves the popup
						// list empty.
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				Toast.makeText(activity, R.string.load_dialog_fwf, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	 /**************PopupWindow(Decoration装修分类)**************/
	public void decorationtype(View v){ 
		// Cleared on open so the reply's types don't pile up across openings.
		list.clear();
		WindowManager windowManager = activity.getWindowManager();  //获得窗口的管理器
		Display display = windowManager.getDefaultDisplay();        //赋值
		View view = ((LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview, null);//加载布局xml
		//初始化ListView
		lv_group = (ListView) view.findViewById(R.id.lv_group);
		//添加头部
		 View header = LayoutInflater.from(activity).inflate(R.layout.city_item, null);
		 // Header row at position 0: the type rows map to list index position-1.
		 lv_group.addHeaderView(header);
		 TextView textView =(TextView) header.findViewById(R.id.text1);
		 textView.setText("所有类型");
		 textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins every loaded type value, for example "6","7" becomes "6,7," and then "6,7"
				// after the trim. If no types have arrived yet, the loop adds nothing and the
				// length check skips the trim.
				StringBuffer sb =new StringBuffer();
				for(int i=0;i<list.size();i++){
					sb.append(list.get(i).getAb_st_value()).append(",");
				}
				//去掉末尾的逗号
				if(sb.length()>0){
					sb.deleteCharAt(sb.length()-1);
				}
				type=sb.toString();
				text_type.setText("所有类型");
				prepare();
				if (popupWindow != null) { popupWindow.dismiss();}
			}
		});
		// As with areas, the reply may land after the popup below is shown.
		getLabourCodeTask();
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Position 1 selects list.get(0): its name labels the tab and its value becomes
				// the single type filter.
				text_type.setText(list.get(position-1).getAb_st_name());
				type=list.get(position-1).getAb_st_value();
				prepare();
				if (popupWindow != null) { popupWindow.dismiss();}
			}
		});
		//创建Pop对象
		 popupWindow = new PopupWindow(view, display.getWidth() / 2 - 50,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		//创建并赋值Pop窗口
		popupWindow.setFocusable(true);            						 //设置PopupWindow的焦点
		popupWindow.setOutsideTouchable(true);     						 //设置PopupWindow可以触摸PopupWindow以外的区域
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));//设置背景
		popupWindow.showAsDropDown(v);
		backgroundAlpha(0.8f);											//添加黑色半透明背景
		popupWindow.setOnDismissListener(new poponDismissListener());	//添加取消
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = v.findViewById(R.id.lv_group).getHeight();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP &&y > height) {
					popupWindow.dismiss();
				}
				return true;
			}
		});
	}
		
	//当PopupWindow消失时，屏幕恢复亮度
	class poponDismissListener implements PopupWindow.OnDismissListener {
		/**
		 * Restores full window opacity on every close: a row pick, an outside tap or a tap below
		 * the list.
		 */
		@Override
		public void onDismiss() {
			// Undoes the 0.8 dim applied when the popup opened.
			backgroundAlpha(1f);
		}
		
	}
	/**
	 * Builds the sort popup from the current groups and assigns lv_group, so callers can attach a
	 * click listener only after this returns.
	 */
	private void showWindow(View parent) {
		WindowManager windowManager = activity.getWindowManager();    //获得窗口的管理器
		Display display = windowManager.getDefaultDisplay();          //赋值
		 
		View view = ((LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview, null);//加载布局xml
		//初始化ListView
		lv_group = (ListView) view.findViewById(R.id.lv_group);
		//创建groupAdapter对象；
		GroupAdapter groupAdapter = new GroupAdapter(activity, groups);
		//将groupAdapter 添加到 lv_group中
		lv_group.setAdapter(groupAdapter);
		
		//创建Pop对象
		popupWindow = new PopupWindow(view, display.getWidth() / 2 - 50,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);            						 //设置PopupWindow的焦点
		popupWindow.setOutsideTouchable(true);     						 //设置PopupWindow可以触摸PopupWindow以外的区域
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));//设置背景
		// Anchored under the sort tab view passed in by sort().
		popupWindow.showAsDropDown(parent);
		backgroundAlpha(0.8f);										//添加黑色半透明背景
		popupWindow.setOnDismissListener(new poponDismissListener());	//添加取消
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = v.findViewById(R.id.lv_group).getHeight();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP &&y > height) {
					popupWindow.dismiss();
				}
				return true;
			}
		});
	}
	
	
	 /**************PopupWindow(sort排序)**************/
	public void sort(View v){
		// Rebuilt on each open so the three labels appear once in a fixed order that the position
		// checks below rely on.
		groups.clear();
		groups.add("评价排序");
		groups.add("订单排序");
		groups.add("价格排序");
		// Must come before setOnItemClickListener, because showWindow assigns the lv_group the
		// listener is set on.
		showWindow(v);
		//监听事件
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// No header row here, so the position is used as the index directly.
				text_sort.setText(groups.get(position));
				// Codes alternate between picks: the first pick of "订单排序" sends "21", and picking
				// it again sends "2". The flip also happens when the item changes.
				if(isflag){
					if (position == 0) {
						sort="1";
					} else if (position == 1) {
						sort="2";
					}else if(position == 2){
						sort="3";
					}
				}else{
					if (position == 0) {
						sort="11";
					} else if (position == 1) {
						sort="21";
					}else if(position == 2){
						sort="31";
					}
				}
				// Flipped after the code is chosen, so the value read above is the one from before
				// this pick.
				isflag=!isflag;
				// Reloads page 1 with the new sort before the popup closes.
				prepare();
				if (popupWindow != null) { popupWindow.dismiss();}
			}
		});
	}	
	/*********************************结束赋值*********************************/	

}
