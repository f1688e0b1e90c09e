/*
 * Shows a paged list of services fetched from the labour-list endpoint, filtered by a parent value
 * looked up for the current city, and opens a detail screen when a row is tapped. onCreateView
 * builds the list and makes the first request; onRefresh and onLoadMore set the shared isrefresh
 * flag and then call initData. initData picks the page from that flag and posts the query. Its
 * callback parses the reply, clears the adapter only for a refresh, appends the new rows, and
 * turns pull-to-load on or off from the reply's "last" field.
 */
package com.dorsario.wyyf.fragment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.MyListAdapter;
import com.dorsario.wyyf.fragment.activity.WorkerActivity;
import com.dorsario.wyyf.model.IService;
import com.dorsario.wyyf.utils.CommonUtil;
import com.dorsario.wyyf.utils.JSON;
import com.dorsario.wyyf.utils.MyApplication;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.dorsario.wyyf.utils.Utils;
import com.dorsario.wyyf.view.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalityFragment extends Fragment implements
        AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Holds every row shown and supplies the current page and page size that each request sends.
     */
    private MyListAdapter mAdapter;
    private XListView mListView;
    private Activity activity;

    private MyHintProgress progress;
    /**
     * Sent as "father" in every request; stays null if the city lookup in onCreateView throws.
     */
    private String parent;
    /**
     * Rebuilt on each successful reply, so it holds only the latest page's items, not the whole
     * list.
     */
    private List<IService> services;

    // 是否刷新，默认为否
    private boolean isrefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.xlistview, container, false);
        progress = new MyHintProgress();
        // The lookup is wrapped so that a failure still leaves a working, if unfiltered, list
        // screen.
        try {
            JSON mJson = new JSON(this.activity);
            parent = mJson.queryValue(MyApplication.city);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mListView = (XListView) mView.findViewById(R.id.listview);
        // Enabled at first; each successful reply then sets it from the "last" field.
        mListView.setPullLoadEnable(true);
        mAdapter = new MyListAdapter(activity,false);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(mView.findViewById(R.id.myText));
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        // isrefresh is still false here, so the first request asks for mAdapter.getCurPage()
        // rather than a forced page 1.
        initData();
        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so activity is set by the time the JSON lookup and
        // adapter use it.
        this.activity = activity;
    }

    private void initData() {
        // When offline no request is made, and onLoad still stops any pull indicator the gesture
        // started.
        if (!Utils.checkNetwork(activity)) {
            Toast.makeText(activity, "当前网络不可用!", Toast.LENGTH_SHORT)
                    .show();
            onLoad();
        } else {
            RequestParams params = new RequestParams();
            JSONObject json = new JSONObject();
            int page;
            // A refresh always asks for page 1; a load-more asks for whatever page the adapter
            // reports as current.
            if (isrefresh) {
                page = 1;
            } else {
                page = mAdapter.getCurPage();
            }
            // Copied now, so the reply clears the rows only if this request was a refresh.
            final boolean refreshing = isrefresh;
            try {
                // These two type filters are the same on every request; only parent and the paging
                // fields vary.
                json.put("ae_st_type", "5");
                json.put("ba_st_type", "1");
                json.put("father", parent);
                json.put("pageIndex", page);
                json.put("pageSize", mAdapter.getPageCount());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The whole query travels as one JSON string in the "json" body field.
            params.addBodyParameter("json", json.toString());

            final HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, "http://api.example/services/getLabourList",
                    params, new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            // If the network is down at start, the toast shows and the progress
                            // dialog is not opened, but the send itself continues.
                            if (!CommonUtil.checkNetState(activity)) {
                                Toast.makeText(
                                        activity,
                                        "请检查网络是否已连接", Toast.LENGTH_LONG)
                                        .show();
                                return;
                            }
                            progress.initProgress(activity);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // Both onSuccess and onFailure dismiss the progress and call onLoad
                            // first, so the indicators stop even if parsing then fails.
                            progress.dismiss();
                            onLoad();
                            JSONObject json = null;
                            try {
                                json = new JSONObject(responseInfo.result);
                                // A missing "success" or "msg" key throws JSONException, which
                                // skips to the catch and leaves the list as it was.
                                boolean isSuccess = json.getBoolean("success");
                                String msg = json.getString("msg");
                                if (isSuccess) {
                                    json = json.getJSONObject("result");
                                    boolean isLast = json.getBoolean("last");
                                    services = new ArrayList<IService>();

                                    JSONArray array = json.getJSONArray("list");
                                    for (int i = 0; i < array.length(); i++) {
                                        IService item = new IService();
                                        JSONObject o = array.getJSONObject(i);
                                        // Rows with a null ae_st_name are skipped, so a page of 10
                                        // entries with 2 nameless ones adds 8 rows. ae_st_id,
                                        // ag_st_url and ba_st_grade are read unguarded, so if one
                                        // is missing the whole page is dropped.
                                        if (!o.isNull("ae_st_name")) {
                                            item.setName(o.getString("ae_st_name"));
                                            item.setServiceId(o.getString("ae_st_id"));
                                            item.setHeadPath(o
                                                    .getString("ag_st_url"));
                                            if (!o.isNull("ba_st_team_intro")) {
                                                // The same ba_st_team_intro value also feeds
                                                // setTeamIntroduction below, which TeamFragment
                                                // displays.
                                                item.setIntroduction(o.getString("ba_st_team_intro"));
                                            }
                                            if (!o.isNull("ae_st_sex")) {
                                                item.setSex(o.getString("ae_st_sex"));
                                            }
                                            item.setLevel(o
                                                    .getString("ba_st_grade"));
                                            if (!o.isNull("ae_nm_age")) {
                                                item.setAge(o.getString("ae_nm_age"));
                                            }
                                            if (!o.isNull("ordersum")) {
                                                item.setOrderSum(o.getString("ordersum"));
                                            }
                                            if (!o.isNull("ba_st_team_intro")) {
                                                item.setTeamIntroduction(o.getString("ba_st_team_intro"));
                                            }
                                            if (!o.isNull("ba_st_teamnum")) {
                                                item.setTeamSum(o.getString("ba_st_teamnum"));
                                            }
                                            if (!o.isNull("ba_st_price")) {
                                                item.setBa_st_price(o.getString("ba_st_price"));
                                            }
                                            services.add(item);
                                        }
                                    }
                                    // Clearing only on refresh makes a refresh replace the list
                                    // and a load-more append to it.
                                    if (refreshing) {
                                        mAdapter.clearData();
                                    }
                                    if (services != null) {
                                        mAdapter.addRecord(services);

                                    }
                                    // The server's "last" flag hides pull-to-load once the final
                                    // page has arrived, and shows it again otherwise.
                                    if (isLast) {
                                        mListView.setPullLoadEnable(false);
                                    } else {
                    /* 刷新完成加载按钮加载 */
                                        mListView.setPullLoadEnable(true);
                                    }
                                } else {
                                    // With "success" false the server's message is shown and the
                                    // rows already listed stay unchanged.
                                    Toast.makeText(activity, msg,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            progress.dismiss();
                            onLoad();
                            Toast.makeText(activity, R.string.load_dialog_fwf,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Bundle bundle = new Bundle();
        // The click position is shifted down by one, so position 1 opens the adapter's first
        // service.
        bundle.putSerializable("data", mAdapter.getServices().get(
                position - 1));
        Intent intent = new Intent(activity, WorkerActivity.class);
        // The chosen IService travels as a Serializable inside a Bundle stored under "data", next
        // to fixed type, title and name strings.
        intent.putExtra("type", "5");
        intent.putExtra("title", "设计师个人信息");
        intent.putExtra("name", "预约设计师");
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
    }

    @Override
    public void onRefresh() {
    /* 下拉刷新，刷新服务器信息 */
        isrefresh = true;
        // The flag must already be set, because initData reads it to choose the page.
        initData();
    }

    @Override
    public void onLoadMore() {
    /* 加载更多，从服务器拉取数据 */
        isrefresh = false;
        initData();
    }

    /***
     * 加载完成. Runs once the reply is handled, so no second load starts while one is in flight.
     */
    private void onLoad() {
        // Formats the current time, e.g. 14:05:09, for the list's last-refresh label.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String refreshTime = sdf.format(new Date());
        // Both indicators are stopped, so this works whichever gesture started the load.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(refreshTime);
    }
}
