/*
 * Shows a list of service records that supports pull-to-refresh and load-more, filled from the
 * server. onCreateView binds the views, wires the adapter and listeners, and then calls prepare
 * for the first load. Refresh and load-more set the isRefreshing flag, which getMyserVice reads to
 * choose the page number and to decide whether to replace or append rows. The list view, adapter,
 * flag and progress hint are static fields, so the static fetch method and its response callback
 * share them with the instance that set them up. Tapping a row opens ForemanActivity with that
 * row's IService.
 */
package com.dorsario.wyyf.fragment.fragment;

import android.app.Activity;
import android.content.Context;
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
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.ForemanActivity;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.model.IService;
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

public class ChargeManagementFragment extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Static so the static getMyserVice and its response callback can reach the list when toggling
     * load-more.
     */
    @ViewInject(R.id.air_list)
    private static XListView mListView;
    /**
     * Holds the accumulated records, supplies the page index and page size for each request, and
     * is indexed by position in onItemClick.
     */
    private static MyListAdapter mAdapter;
    /**
     * When true, the next request asks for page 1 and its rows replace the adapter contents. When
     * false, it asks for the adapter's current page and appends the rows.
     */
    private static boolean isRefreshing;
    private static MyHintProgress progress;
    private Activity activity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.air_charge, container, false);
        ViewUtils.inject(this, mView);
        // Assigned through this to the static field. prepare shows the hint, and every path in
        // getMyserVice dismisses it.
        this.progress = new MyHintProgress();
        this.mAdapter = new MyListAdapter(inflater.getContext(),
                false);
        this.mListView.setAdapter(this.mAdapter);

        // The myText view is shown in place of the list while the adapter has no rows.
        this.mListView.setEmptyView(mView.findViewById(R.id.myText));

        this.mListView.setXListViewListener(this);
        // Load-more starts enabled; a response marked as the last page turns it off.
        this.mListView.setPullLoadEnable(true);
        this.mListView.setPullRefreshEnable(true);
        this.mListView.setOnItemClickListener(this);
        prepare();
        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

    }

    public void prepare() {
        // Differs from onRefresh only in showing the progress hint before the request.
        this.isRefreshing = true;
        this.progress.initProgress(activity);
        getMyserVice(this.activity);
        // onLoad runs as soon as the request is sent, so the pull indicators stop before the
        // response arrives; the rows appear later when the callback fills the adapter.
        this.onLoad();
    }

    @Override
    public void onRefresh() {
        this.isRefreshing = true;
        getMyserVice(this.activity);
        this.onLoad();
    }

    @Override
    public void onLoadMore() {
        this.isRefreshing = false;
        getMyserVice(this.activity);
        this.onLoad();
    }

    private void onLoad() {

        // The refresh header shows this time of day, for example "14:05:09".
        String time = new SimpleDateFormat("HH:mm:ss")
                .format(new Date());
        this.mListView.stopRefresh();
        this.mListView.stopLoadMore();
        this.mListView.setRefreshTime(time);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Toast.makeText(activity, "点击了" + position, Toast.LENGTH_SHORT).show();
        Bundle bundle = new Bundle();
        // putSerializable needs IService to be Serializable. The record is wrapped in a Bundle,
        // and that Bundle is put into the intent under the "data" key.
        bundle.putSerializable("data",
                mAdapter.getServices().get(
                        position));
        Intent intent = new Intent(activity,
                ForemanActivity.class);
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
    }

    public static void getMyserVice(final Context context) {

        // A new list for each call holds only this response's rows before they are handed to the
        // adapter.
        final List<IService> services = new ArrayList<IService>();
        if (!Utils.checkNetwork(context)) {
            Toast.makeText(context, "当前网络不可用!", Toast.LENGTH_SHORT).show();
            if (progress != null) {// 退出加载框
                progress.dismiss();
            }
            return;
        } else {
            RequestParams params = new RequestParams();
            int page = 0;
            JSONObject json = new JSONObject();
            if (isRefreshing) {
                page = 1;
            } else {
                // Example: a pull-to-refresh sends pageIndex 1, while load-more sends whatever
                // getCurPage reports at that moment.
                page = mAdapter.getCurPage();
            }
            try {
                json.put("bf_st_type", 5);
                json.put("pageIndex", page);
                json.put("pageSize", mAdapter.getPageCount());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The page request is sent as a single "json" parameter holding the serialized object.
            params.put("json", json.toString());
            HttpUtil.get(Constant.getMyServiceUrl(), params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] body) {
                            if (progress != null) {// 退出加载框
                                progress.dismiss();
                            }
                            JSONObject json;
                            try {
                                json = new JSONObject(new String(body));
                                boolean isSuccess = json.getBoolean("success");
                                String msg = json.getString("msg");
                                JSONObject data = json.getJSONObject("result");
                                boolean isLast = data.getBoolean("last");
                                if (isSuccess) {
                                    JSONArray arr = data.getJSONArray("list");
                                    // Each array element becomes an IService with six string
                                    // fields. getString throws on a missing key, which stops the
                                    // parse, and then none of this response's rows are added.
                                    for (int i = 0; i < arr.length(); i++) {
                                        IService item = new IService();
                                        JSONObject object = arr.getJSONObject(i);
                                        item.setHeadPath(object
                                                .getString("ag_st_url"));
                                        item.setLevel(object
                                                .getString("ba_st_grade"));
                                        item.setName(object
                                                .getString("ae_st_name"));
                                        item.setOrderSum(object
                                                .getString("ordersum"));
                                        item.setServiceId(object
                                                .getString("bf_st_id"));
                                        item.setTeamSum(object
                                                .getString("ba_st_teamnum"));
                                        services.add(item);
                                    }
                                    //当按下刷新时
                                    if (isRefreshing) {
                                        // Old rows are cleared only after the whole array has
                                        // parsed, so a parse failure leaves the existing list on
                                        // screen.
                                        mAdapter.clearData();
                                    }
                                    if (services != null) {
                                        mAdapter.addRecord(services);
                                    }

                                    // When the server marks the page as last, load-more is turned
                                    // off so no further pages are requested. A later response that
                                    // is not last turns it back on.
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
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] body, Throwable error) {

                            // A failed request dismisses the hint and shows the load_dialog_fwf
                            // message, leaving the adapter unchanged.
                            if (progress != null) {// 退出加载框
                                progress.dismiss();
                            }
                            Toast.makeText(context, R.string.load_dialog_fwf, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });

        }
    }
}
