/*
 * Shows a pull-to-refresh, paged list of service providers fetched from the server with request
 * type "5", and opens a detail screen for a tapped row. onCreateView wires the XListView, adapter
 * and listeners, then prepare starts the first load. onRefresh and onLoadMore take the same path
 * through getMyserVice, which reads the stored login JSON, builds a paged query and parses the
 * asynchronous reply into the adapter. The static isRefreshing flag is set by each caller before
 * the request and read again in the success callback to choose between replacing and appending
 * rows. The list, adapter, progress dialog and flag are static, so every instance of this class
 * shares them.
 */
package com.dorsario.wyyf.fragment.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.MyList2Adapter;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.WorkerActivity;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.model.IService;
import com.dorsario.wyyf.model.UserInfo;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.dorsario.wyyf.utils.Utils;
import com.dorsario.wyyf.view.XListView;
import com.google.gson.Gson;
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

public class DetectionFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private Activity activity;
    /**
     * Static, so it refers to the view created by whichever instance ran onCreateView last.
     */
    private static XListView mListView;

    private static MyHintProgress progress;
    private SharedPreferences MyPreferences = null;
    /**
     * True for the first load and for pull-to-refresh, false for load-more; the success callback
     * reads its value when the response arrives, not when the request was sent.
     */
    private static boolean isRefreshing;

    private static MyList2Adapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.xlistview, container, false);
        progress = new MyHintProgress();

        mListView = (XListView) mView.findViewById(R.id.listview);

        // Load-more starts enabled and is switched afterwards from the server's last flag in each
        // successful reply.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        mAdapter = new MyList2Adapter(activity, 0, true, true);
        mListView.setAdapter(mAdapter);

        mListView.setEmptyView(mView.findViewById(R.id.myText));
        mListView.setOnItemClickListener(this);

        // Must be assigned before prepare below, because getMyserVice reads the login JSON from
        // these preferences.
        MyPreferences = activity.getSharedPreferences("wyyf_loginInfo", Context.MODE_PRIVATE);

        prepare();
        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment lifecycle calls onAttach before onCreateView, so activity is already set
        // when the adapter and preferences are built.
        this.activity = activity;
    }

    public void prepare() {
        isRefreshing = true;
        /* 开始加载一些数据 */
        progress.initProgress(activity);
        // Each path of getMyserVice closes the progress dialog opened above: no login, no network,
        // success or failure.
        getMyserVice(activity);
        // Stops the header and footer indicators as soon as the request is issued; the rows
        // themselves appear later, when onSuccess runs.
        onLoad();
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        getMyserVice(activity);
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // Append mode, so the page index comes from the adapter's current page instead of 1.
        isRefreshing = false;
        getMyserVice(activity);
        onLoad();
    }

    private void onLoad() {
        // Hours, minutes and seconds only, e.g. 14:05:09, shown as the last refresh time.
        String refreshTime = new SimpleDateFormat("HH:mm:ss")
                .format(new Date());

        mListView.stopRefresh();
        mListView.stopLoadMore();

        /* 设置刷新时间 */
        mListView.setRefreshTime(refreshTime);

    }

    public void getMyserVice(final Context context) {
        String userInfoJson = MyPreferences.getString("userInfo", "");
        Gson gson = new Gson();
        // Gson returns null for the empty default string, so a missing login is caught by the null
        // check below and the user is told to log in first.
        final UserInfo useringo = gson.fromJson(userInfoJson, UserInfo.class);
        if (useringo == null) {
            Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
            progress.dismiss();
        } else {
            final List<IService> services = new ArrayList<IService>();
            if (!Utils.checkNetwork(context)) {
                Toast.makeText(context, "当前网络不可用!", Toast.LENGTH_SHORT).show();
                progress.dismiss();
            } else {
                RequestParams params = new RequestParams();
                JSONObject json = new JSONObject();
                int page = 1;
                // Refresh always asks for page 1; load-more asks for mAdapter.getCurPage(), and
                // the page size comes from the adapter in both cases.
                if (isRefreshing) {
                    page = 1;// 刷新
                } else {
                    page = mAdapter.getCurPage();
                }
                try {
                    json.put("loginflag", useringo.getLoginflag());
                    json.put("falgtype", "5");
                    json.put("pageIndex", page);
                    json.put("pageSize", mAdapter.getPageCount());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                params.put("json", json.toString());
                // Asynchronous: getMyserVice returns at once, and the handler below runs when the
                // response arrives.
                HttpUtil.get(Constant.getMyServiceUrl(), params, new AsyncHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers, byte[] arg2) {
                        progress.dismiss();
                        try {
                            JSONObject json = new JSONObject(new String(arg2));
                            // msg and result are read before success is checked, so a reply
                            // without a result object throws JSONException; that exception is only
                            // printed, and no toast is shown.
                            boolean isSuccess=json.getBoolean("success");
                            String msg=json.getString("msg");
                            json=json.getJSONObject("result");
                            boolean isLast=json.getBoolean("last");
                            if(isSuccess){
                                JSONArray array = json.getJSONArray("list");
                                for (int i = 0; i < array.length(); i++) {
                                    IService item = new IService();
                                    JSONObject o = array.getJSONObject(i);
                                    // Entries whose name is absent or null are skipped. Grade,
                                    // order count, team size and pay state are optional, but the
                                    // other fields use getString, which throws on a missing key
                                    // and so drops the whole page.
                                    if (!o.isNull("ae_st_name")) {//姓名
                                        item.setHeadPath(o.getString("ag_st_url"));//用户头像
                                        if(!o.isNull("ba_st_grade")){
                                            item.setLevel(o.getString("ba_st_grade"));//等级
                                        }
                                        item.setName(o.getString("ae_st_name"));//名字
                                        if(!o.isNull("ordersum")){
                                            item.setOrderSum(o.getString("ordersum"));//订单量
                                        }
                                        item.setServiceId(o.getString("bf_st_id"));
                                        if(!o.isNull("ba_st_teamnum")){
                                            item.setTeamSum(o.getString("ba_st_teamnum"));
                                        }
                                        item.setAe_st_id(o.getString("ae_st_id"));
                                        item.setTeamIntroduction(o.getString("ba_st_team_intro"));//团队简介
                                        if(!o.isNull("payState")){
                                            item.setPayState(o.getString("payState"));//支付状态
                                        }
                                        item.setOrderNo(o.getString("orderNo"));//订单号
                                        services.add(item);
                                    }
                                }
                                // Old rows are cleared only after the whole page parsed, so a
                                // malformed reply leaves the current list in place.
                                if (isRefreshing) {
                                    mAdapter.clearData();
                                }
                                if (services != null){
                                    mAdapter.addRecord(services);
                                }
                                // When the server marks this page as the last, load-more is turned
                                // off until a later reply turns it back on.
                                if(isLast)mListView.setPullLoadEnable(false);
                                else mListView.setPullLoadEnable(true);
                            }else{
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] headers, byte[] arg2,Throwable arg3) {
                        progress.dismiss();
                        Toast.makeText(context, R.string.load_dialog_fwf, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Bundle bundle = new Bundle();
        // The adapter index is position minus one, so tapping position 1 opens the first entry of
        // mAdapter.getServices().
        bundle.putSerializable("data",mAdapter.getServices().get(position-1));// 设置Bundle的对象数据
        Intent intent = new Intent(activity, WorkerActivity.class);
        intent.putExtra("data",bundle);//传递Bundle对象
        // The selected service travels serialized inside the data bundle, next to three fixed
        // string extras.
        intent.putExtra("type","13");
        intent.putExtra("name","预约检测师");
        intent.putExtra("title","检测师个人信息");
        startActivity(intent);
    }
}
