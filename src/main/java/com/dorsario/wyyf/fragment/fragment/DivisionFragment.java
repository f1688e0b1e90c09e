/*
 * Lists service providers of request type "4" in a pull-to-refresh, paged XListView and opens a
 * detail screen for the row the user taps. onCreateView sets up the list and adapter and then
 * calls prepare for the first load. Pull-down and load-more both go through getMyserVice, which
 * builds a paged JSON query from the saved login and fills the adapter when the asynchronous reply
 * comes back. The static isRefreshing flag, set before each request, tells the success callback
 * whether to replace or append rows. All instances of this class share the static list, adapter,
 * dialog and flag.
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

public class DivisionFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private Activity activity;
    /**
     * The field is also assigned explicitly with findViewById in onCreateView, which is what the
     * code below relies on.
     */
    @ViewInject(R.id.listview)
    private static XListView mListView;

    private static MyHintProgress progress;
    private SharedPreferences MyPreferences = null;
    /**
     * Set to true by prepare and onRefresh and to false by onLoadMore; the response handler reads
     * whatever value it holds when the reply lands.
     */
    private static boolean isRefreshing;

    private static MyList2Adapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.xlistview, container, false);
        progress = new MyHintProgress();
        mListView = (XListView) mView.findViewById(R.id.listview);

        // Enabled at first; each successful reply then sets it from the server's last flag.
        mListView.setPullLoadEnable(true);
        mAdapter = new MyList2Adapter(activity, 0, true, true);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(mView.findViewById(R.id.myText));
        mListView.setXListViewListener(this);

        mListView.setOnItemClickListener(this);

        // Has to be set before prepare runs, since getMyserVice reads the stored userInfo JSON
        // from it.
        MyPreferences = activity.getSharedPreferences("wyyf_loginInfo", Context.MODE_PRIVATE);

        prepare();

        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, which is why activity can be used there for the
        // adapter and preferences.
        this.activity = activity;
    }

    public void prepare() {
        isRefreshing = true;
        /* 开始加载一些数据 */
        progress.initProgress(activity);
        // getMyserVice dismisses the dialog shown above on each outcome: missing login, no
        // network, success or HTTP failure.
        getMyserVice(activity);
        // Runs right after the request is queued, so the pull indicators stop before the reply
        // arrives.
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
        // Load-more keeps the current rows and requests the adapter's current page.
        isRefreshing = false;
        getMyserVice(activity);
        onLoad();
    }

    private void onLoad() {
        // Formats the current time as HH:mm:ss, e.g. 09:30:00, for the refresh header.
        String refreshTime = new SimpleDateFormat("HH:mm:ss").format(new Date());

        mListView.stopRefresh();
        mListView.stopLoadMore();

        /* 设置刷新时间 */
        mListView.setRefreshTime(refreshTime);

    }

    public void getMyserVice(final Context context) {
        String userInfoJson = MyPreferences.getString("userInfo", "");
        Gson gson = new Gson();
        // An empty stored string makes Gson return null, which routes to the please-log-in toast.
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
                // Refresh always requests page 1; otherwise the page comes from
                // mAdapter.getCurPage(), and pageSize is always mAdapter.getPageCount().
                if (isRefreshing) {
                    page = 1;// 刷新
                } else {
                    page = mAdapter.getCurPage();
                }
                try {
                    json.put("loginflag", useringo.getLoginflag());
                    json.put("falgtype", "4");
                    json.put("pageIndex", page);
                    json.put("pageSize", mAdapter.getPageCount());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                params.put("json", json.toString());
                // The call does not block; the handler methods run later, when the server answers.
                HttpUtil.get(Constant.getMyServiceUrl(), params, new AsyncHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers, byte[] arg2) {
                        progress.dismiss();
                        try {
                            JSONObject json = new JSONObject(new String(arg2));
                            // success, msg, result and last are all read before the success
                            // branch, so a reply missing any of them ends in the printed
                            // JSONException with no toast.
                            boolean isSuccess = json.getBoolean("success");
                            String msg = json.getString("msg");
                            json = json.getJSONObject("result");
                            boolean isLast = json.getBoolean("last");
                            if (isSuccess) {
                                JSONArray array = json.getJSONArray("list");
                                for (int i = 0; i < array.length(); i++) {
                                    IService item = new IService();
                                    JSONObject o = array.getJSONObject(i);
                                    // Only entries with a non-null name are kept. Keys guarded by
                                    // isNull are optional; a missing key read with getString
                                    // throws, and no rows from this reply are added.
                                    if (!o.isNull("ae_st_name")) {//姓名
                                        item.setHeadPath(o.getString("ag_st_url"));//用户头像
                                        if (!o.isNull("ba_st_grade")) {
                                            item.setLevel(o.getString("ba_st_grade"));//等级
                                        }
                                        item.setName(o.getString("ae_st_name"));//名字
                                        if (!o.isNull("ordersum")) {
                                            item.setOrderSum(o.getString("ordersum"));//订单量
                                        }
                                        item.setServiceId(o.getString("bf_st_id"));
                                        if (!o.isNull("ba_st_teamnum")) {
                                            item.setTeamSum(o.getString("ba_st_teamnum"));
                                        }
                                        item.setAe_st_id(o.getString("ae_st_id"));
                                        item.setTeamIntroduction(o.getString("ba_st_team_intro"));//团队简介
                                        if (!o.isNull("payState")) {
                                            item.setPayState(o.getString("payState"));//支付状态
                                        }
                                        item.setOrderNo(o.getString("orderNo"));//订单号
                                        services.add(item);
                                    }
                                }
                                // The clear runs only after every entry has parsed, so a broken
                                // reply does not empty the list.
                                if (isRefreshing) {
                                    mAdapter.clearData();
                                }
                                if (services != null) mAdapter.addRecord(services);
                                // A last page disables load-more; any later non-last reply enables
                                // it again.
                                if (isLast) mListView.setPullLoadEnable(false);
                                else mListView.setPullLoadEnable(true);

                            } else {
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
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
        // Position minus one is the adapter index, e.g. position 3 opens services.get(2).
        bundle.putSerializable("data", mAdapter.getServices().get(position - 1));// 设置Bundle的对象数据
        Intent intent = new Intent(activity, WorkerActivity.class);
        intent.putExtra("data", bundle);//传递Bundle对象
        // The service is passed serialized in the data bundle, together with three fixed string
        // extras for WorkerActivity.
        intent.putExtra("type", "10");
        intent.putExtra("name", "预约监理师");
        intent.putExtra("title", "监理师个人信息");
        activity.startActivity(intent);

    }
}
