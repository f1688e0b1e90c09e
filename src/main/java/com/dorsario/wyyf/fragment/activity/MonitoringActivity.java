/*
 * Shows a paged, pull-to-refresh list of service workers loaded from a server, filtered by region
 * and sort order, and opens a detail screen for the tapped worker. Refresh, load-more and each
 * filter pick all go through prepare or getMyserVice, which send the current sort, region code and
 * page in one JSON query and fill the shared adapter. Two drop-down popups share the fields
 * popupWindow and lv_group, so whichever popup was opened last owns them. The region popup fetches
 * its entries separately into mListModels, and each popup dims the window while it is shown.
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

@ContentView(R.layout.activity_airmonitoring)
public class MonitoringActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Pull-to-refresh list. onRefresh and onLoadMore in this class are its callbacks, and it shows
     * the view with id myText when the adapter is empty.
     */
    @ViewInject(R.id.air_list)
    private XListView mListView;

    /**
     * Read by getMyserVice to pick the page: true requests page 1 and replaces the list, false
     * requests the adapter's current page and appends to it.
     */
    private boolean isRefreshing;
    /**
     * Holds every loaded worker, and supplies the page number and page size for each request.
     */
    private MyListAdapter mAdapter;

    @ViewInject(R.id.air_allregions)
    private LinearLayout allregions;

    /**
     * 检测师分类的区域
     */
    @ViewInject(R.id.air_sort)
    private LinearLayout air_sort;

    @ViewInject(R.id.go_back)
    private ImageView go_back;
    @ViewInject(R.id.share)
    private ImageView share;

    /**
     * 地区后的小三角
     */
    @ViewInject(R.id.image_area)
    private ImageView image_area;

    @ViewInject(R.id.image_sort)
    private ImageView image_sort;

    @ViewInject(R.id.text_area)
    private TextView text_area;

    @ViewInject(R.id.text_sort)
    private TextView text_sort;

    /**
     * Entries of the sort popup, rebuilt on every call to sort so that GroupAdapter and the click
     * handler index the same three strings.
     */
    private List<String> groups = new ArrayList<String>();

    /**
     * Reassigned each time either popup opens. The item handlers and touch listeners dismiss
     * whichever window is current.
     */
    private PopupWindow popupWindow;
    /**
     * Points at the list of the most recently inflated popup. sort relies on showWindow having
     * reassigned it before a click listener is attached.
     */
    private ListView lv_group;
    /**
     * Region value looked up from the user's city in onCreate. It is sent as father in the worker
     * query and as d_parent in the region query, and stays null if the lookup throws.
     */
    private String parent;

    private MyHintProgress progress;
    private AddressList mAddressList;
    /**
     * 地区
     */
    private List<AddressListModel> mListModels = new ArrayList<AddressListModel>();
    /**
     * 排序
     */
    private String sort = "3";
    /**
     * Region code of the selected area. The empty string is the value set by the all-regions
     * header entry.
     */
    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields must be injected before onCreate touches any view below, or the listener calls
        // would hit null fields.
        ViewUtils.inject(this);
        /**
         * 获取用户定位的地区
         */
        try {
            // The try block keeps a failed lookup from stopping startup. If that happens, parent
            // stays null, and org.json then leaves its key out of both requests.
            JSON mJson = new JSON(MonitoringActivity.this);
            parent = mJson.queryValue(MyApplication.city);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must exist before prepare runs, because prepare shows this progress indicator at once.
        progress = new MyHintProgress();

        allregions.setOnClickListener(this);
        air_sort.setOnClickListener(this);
        initData();
        prepare();
    }

    /**
     * 初始化控件
     */
    private void initData() {
        setHeader(getString(R.string.home_air), R.id.title);
        go_back.setVisibility(View.VISIBLE);
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 实例化popupwindow
                SharePopupwindow sharePopWindow = new SharePopupwindow(MonitoringActivity.this);
                sharePopWindow.showPopupWindow(share);
            }
        });
        progress = new MyHintProgress();
        // Loading more starts enabled, and each successful response then turns it on or off
        // according to its last flag.
        mListView.setPullLoadEnable(true);
        mListView.setEmptyView(findViewById(R.id.myText));
        // The same adapter instance is kept for the whole activity. Refresh clears it instead of
        // replacing it.
        mAdapter = new MyListAdapter(this, false);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
    }

    /**
     * 实现请求数据
     */
    private void prepare() {
        // Every filter change and the first load go through here, so each one restarts at page 1
        // and replaces the list.
        isRefreshing = true;
        progress.initProgress(MonitoringActivity.this);
        // 请求数据
        getMyserVice(MonitoringActivity.this);
        // 刷新时数据
        onLoad();
    }

    /**
     * 获取服务,关于空气质量
     *
     * @param context
     */
    private void getMyserVice(Context context) {
        // With no network, no request is sent, so onFinish never runs. The progress indicator has
        // to be dismissed here instead.
        if (!Utils.checkNetwork(context)) {
            showToast("当前网络不可用!");
            if (null != progress) {
                progress.dismiss();
            }
        } else {
            RequestParams params = new RequestParams();
            JSONObject json = new JSONObject();
            // Captured before the asynchronous call so the response handler uses the mode of this
            // request, even if a later refresh or load-more has changed isRefreshing by then.
            final boolean refreshing = isRefreshing;
            int page;
            if (isRefreshing) {
                page = 1;
            } else {
                // For example, after a load-more the adapter reports its next page, and that page
                // is sent here. A refresh always sends 1 regardless of the adapter.
                page = mAdapter.getCurPage();
            }
            try {
                json.put("ae_st_type", "4");
                json.put("ba_st_type", "14");
                json.put("sequence", sort);
                json.put("ae_st_shxian", code);
                json.put("pageIndex", page);
                json.put("father", parent);
                // Page size comes from the adapter, so the server's page size and the adapter's
                // paging agree.
                json.put("pageSize", mAdapter.getPageCount());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The whole query travels as one JSON string in a single parameter named json.
            params.put("json", json.toString());
            HttpUtil.get(Constant.getWorkerUrl(), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject json = new JSONObject(new String(responseBody));
                        // A response without success, msg or, on success, result.last and
                        // result.list raises JSONException. That is only printed, so the list
                        // stays as it was.
                        boolean isSuccess = json.getBoolean("success");
                        String msg = json.getString("msg");
                        List<IService> services = new ArrayList<IService>();
                        if (isSuccess) {
                            json = json.getJSONObject("result");
                            boolean isLast = json.getBoolean("last");
                            JSONArray array = json.getJSONArray("list");
                            IService item = null;
                            for (int i = 0; i < array.length(); i++) {
                                item = new IService();
                                JSONObject serviceJson = array.getJSONObject(i);
                                item.setPhoneNum(serviceJson.getString("ae_st_tell"));
                                item.setHeadPath(serviceJson.getString("ag_st_url"));
                                item.setIntroduction(serviceJson.getString("ae_st_intro"));
                                item.setSex(serviceJson.getString("ae_st_sex"));
                                // Fields whose text is the literal null are skipped, so the item
                                // keeps its default. ba_st_grade, ordersum and ba_st_teamnum are
                                // the only fields checked this way.
                                if (!serviceJson.getString("ba_st_grade").equals("null")) {
                                    item.setLevel(serviceJson.getString("ba_st_grade"));
                                }
                                item.setAge(serviceJson.getString("ae_nm_age"));
                                item.setServiceId(serviceJson.getString("ae_st_id"));
                                item.setName(serviceJson.getString("ae_st_name"));
                                if (!serviceJson.getString("ordersum").equals("null")) {
                                    item.setOrderSum(serviceJson.getString("ordersum"));
                                }
                                item.setTeamIntroduction(serviceJson.getString("ba_st_team_intro"));
                                if (!serviceJson.getString("ba_st_teamnum").equals("null")) {
                                    item.setTeamSum(serviceJson.getString("ba_st_teamnum"));
                                }
                                item.setBa_st_price(serviceJson.getString("ba_st_price"));

                                services.add(item);
                            }
                            // Only a refresh clears the old rows. A load-more appends the new page
                            // after the existing ones.
                            if (refreshing) {
                                mAdapter.clearData();
                            }
                            if (services != null) {
                                mAdapter.addRecord(services);
                            }
                            // When the server marks this page as the last one, pulling to load
                            // more is turned off until a later response says otherwise.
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
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                        Throwable error) {
                    showToast(getString(R.string.load_dialog_fwf));
                }

                @Override
                public void onFinish() {
                    // onFinish follows both success and failure, so the progress indicator is
                    // dismissed in either case.
                    super.onFinish();
                    if (null != progress) {
                        progress.dismiss();
                    }
                }
            });
        }
    }

    /**
     * 返回
     *
     * @param v
     */
    @OnClick(R.id.go_back)
    public void goback(View v) {
        finish();
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        getMyserVice(MonitoringActivity.this);
        onLoad();
    }

    @Override
    public void onLoadMore() {
        isRefreshing = false;
        getMyserVice(MonitoringActivity.this);
        onLoad();
    }

    /**
     * 停止刷新和加载，并更新刷新时间
     */
    private void onLoad() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date();
        String time = format.format(date);
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(time);
    }

    /**
     * 点击服务
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // Adapter data is indexed one below the list position, so the second row (position 1)
        // opens the first worker. The chosen worker is passed serialized inside a Bundle under the
        // key data.
        bundle.putSerializable("data", mAdapter.getServices().get(position - 1));
        Intent intent = new Intent(MonitoringActivity.this, WorkerActivity.class);
        intent.putExtra("data", bundle);
        intent.putExtra("type", "13");
        intent.putExtra("name", "预约检测师");
        intent.putExtra("title", "检测师个人信息");

        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Highlights the arrow and text of the tapped filter, resets the other filter to the
        // normal look, and then opens the matching popup.
        switch (v.getId()) {
            case R.id.air_allregions:
                image_area.setImageResource(R.drawable.ic_dropdown_select);
                image_sort.setImageResource(R.drawable.ic_dropdown_normal);
                text_area.setTextColor(getResources().getColor(R.color.title_bg));
                text_sort.setTextColor(getResources().getColor(R.color.black));
                this.allregions(v);
                break;
            case R.id.air_sort:
                image_area.setImageResource(R.drawable.ic_dropdown_normal);
                image_sort.setImageResource(R.drawable.ic_dropdown_select);
                text_area.setTextColor(getResources().getColor(R.color.black));
                text_sort.setTextColor(getResources().getColor(R.color.title_bg));
                this.sort(v);
                break;

            default:
                break;
        }

    }

    /**
     * 地区的点击事件
     *
     * @param v
     */
    public void allregions(View v) {
        // Cleared before the new request so that entries from an earlier opening do not pile up.
        mListModels.clear();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new popup and list are inflated on every opening, so the header and listeners below
        // are attached to fresh views each time.
        View popupWindow_view = layoutInflater.inflate(R.layout.listview, null);

        // 获取listview的id
        lv_group = (ListView) popupWindow_view.findViewById(R.id.lv_group);
        View view = LayoutInflater.from(MonitoringActivity.this).inflate(R.layout.city_item, null);
        // The header is added before any adapter is set. The region list therefore starts at
        // position 1, and that is why the item handler subtracts one.
        lv_group.addHeaderView(view);
        TextView text = (TextView) view.findViewById(R.id.text1);
        // 全部区域请求数据
        text.setText("全部区域");
        text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                text_area.setText("全部区域");
                // Clearing the code removes the region filter, and prepare then reloads from page
                // 1.
                code = "";
                prepare();
                if (null != popupWindow) {
                    popupWindow.dismiss();
                }
            }
        });
        // Region entries arrive later. Until then the popup shows only the all-regions header.
        cityTask();
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position - 1 skips the header, so a tap on position 1 selects mListModels.get(0)
                // and sends its code as ae_st_shxian.
                text_area.setText(mListModels.get(position - 1).getName());
                code = mListModels.get(position - 1).getCode();
                prepare();
                if (null != popupWindow) {
                    popupWindow.dismiss();
                }
            }

        });
        // Width is half the display width minus 50 pixels; a 1080-pixel-wide display gives 490.
        // Height wraps the list.
        popupWindow = new PopupWindow(popupWindow_view, display.getWidth() / 2 - 50,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        // An outside touch only dismisses the popup because a background drawable is set on the
        // next line.
        popupWindow.setOutsideTouchable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));
        popupWindow.showAsDropDown(v);
        // Dims the activity window. poponDismissListener brings it back to full opacity when the
        // popup closes.
        backgroundAlpha(0.8f);
        popupWindow.setOnDismissListener(new poponDismissListener());
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 获取弹出区域
                int height = v.findViewById(R.id.lv_group).getHeight();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A finger lifted below the bottom of the list, but still inside the popup's
                    // root view, closes the popup. Returning true consumes every touch on that
                    // root view.
                    if (y > height) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * 添加黑色半透明背景
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Alpha is applied to the whole activity window. 0.8 dims it while a popup is open and 1
        // restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 城市的数据请求
     */
    private void cityTask() {
        RequestParams params = new RequestParams();
        JSONObject json = new JSONObject();
        try {
            // Sub-regions are requested for the same parent value that the worker query sends as
            // father.
            json.put("d_parent", parent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("json", json.toString());
        // Sent as a POST, unlike the worker query, which uses HttpUtil.get.
        HttpUtil.post("http://www.service-host.example/services/getAddressList", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // BasicUtil parses the body into an AddressList. Its success flag decides
                        // between filling the list and showing the server message.
                        mAddressList = BasicUtil.getAddressList(new String(responseBody));
                        boolean isSuccess = mAddressList.isSuccess();
                        String msg = mAddressList.getMsg();
                        if (isSuccess) {
                            // The adapter is set on lv_group as it stands when the response
                            // arrives. If the sort popup was opened in between, the regions land
                            // in that newer list.
                            mListModels.addAll(GetDataInfo.getCityList(mAddressList));
                            AddressListAdapter myArrayAdapter = new AddressListAdapter(
                                    MonitoringActivity.this, mListModels);
                            // 绑定listview
                            lv_group.setAdapter(myArrayAdapter);
                        } else {
                            showToast(msg);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        showToast(getString(R.string.load_dialog_fwf));
                    }
                });

    }

    /**
     * 排序的点击事件
     *
     * @param v
     */
    public void sort(View v) {
        // 给listview添加点击事件
        groups.clear();

        // The order of these entries fixes the sort codes below: position 0 sends 1, position 1
        // sends 2, and position 2 sends 3, which is also the starting value of sort.
        groups.add("评价排序");
        groups.add("订单排序");
        groups.add("价格排序");
        // showWindow must run before the listener below, because it assigns the lv_group that the
        // listener is attached to.
        showWindow(v);
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The sort list has no header, so position indexes groups directly, unlike the
                // region list.
                text_sort.setText(groups.get(position));
                if (position == 0) {
                    sort = "1";
                } else if (position == 1) {
                    sort = "2";
                } else if (position == 2) {
                    sort = "3";
                }
                prepare();
                if (null != popupWindow) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    @SuppressWarnings("deprecation")
    private void showWindow(View parent) {
        // Builds the sort popup the same way allregions builds the region popup: half-width
        // drop-down, dimmed window, and a touch below the list to dismiss.
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.listview, null);

        // 获取listview的id
        lv_group = (ListView) view.findViewById(R.id.lv_group);
        // GroupAdapter is given the groups list, which sort has just refilled.
        GroupAdapter groupAdapter = new GroupAdapter(this, groups);
        lv_group.setAdapter(groupAdapter);
        popupWindow = new PopupWindow(view, display.getWidth() / 2 - 50,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));
        popupWindow.showAsDropDown(parent);
        backgroundAlpha(0.8f);
        popupWindow.setOnDismissListener(new poponDismissListener());
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 获取弹出区域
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
     * popWin关闭的事件，主要是为了将背景透明度改回来
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        /**
         * Both popups register a new instance of this listener. Every dismissal, whether by a
         * selection, the back key, an outside touch or a tap below the list, resets the window to
         * full opacity.
         */
        @Override
        public void onDismiss() {
            // 设置背景颜色变化为原来的颜色，取消背景颜色的阴暗效果
            backgroundAlpha(1f);
        }
    }
}
