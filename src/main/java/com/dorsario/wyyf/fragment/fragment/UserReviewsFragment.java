/*
 * Lists user reviews for one service, paging through the assess-list endpoint by that service's
 * id. prepare, onRefresh and onLoadMore set the static isRefreshing flag, call getServicePostTask
 * and then call onLoad at once, so the pull indicators stop and the time label updates right after
 * the request is sent, without waiting for its reply. The reply is parsed into ServicePost rows,
 * which replace the list for a refresh or are appended for a load-more, and its "last" field sets
 * whether pull-to-load stays on.
 */
package com.dorsario.wyyf.fragment.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.UserReviewsAdapter;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.model.IService;
import com.dorsario.wyyf.model.ServicePost;
import com.dorsario.wyyf.utils.Utils;
import com.dorsario.wyyf.view.XListView;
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

public class UserReviewsFragment extends Fragment implements XListView.IXListViewListener {
    UserReviewsAdapter mAdapter;
    XListView mListView;
    /**
     * Because this is static, every instance of this fragment shares one flag. It decides whether
     * page 1 is requested and, as the request copies it, whether its reply clears the adapter.
     */
    private static boolean isRefreshing = false;
    private Activity activity;
    /**
     * Set by the constructor; its service id is sent as be_st_jbgid on every request.
     */
    private IService service;

    public UserReviewsFragment(IService service) {
        this.service = service;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.foreman_userreviews, container,
                false);
        mListView = (XListView) mView.findViewById(R.id.fore_list);
        // activity is already set here, because onAttach runs before onCreateView.
        mAdapter = new UserReviewsAdapter(activity);
        mListView.setPullLoadEnable(true);
        mListView.setEmptyView(mView.findViewById(R.id.myText));
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        prepare();
        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private void prepare() {
    /* 加载数据 */
        isRefreshing = true;
        getServicePostTask(activity);
        // Runs straight after the request is sent, not from the reply callback.
        onLoad();

    }

    private void getServicePostTask(final Context context) {
    /* 查询服务帖子 */
        if (!Utils.checkNetwork(context)) {
            Toast.makeText(context, "当前网络不可用!", Toast.LENGTH_SHORT)
                    .show();
        } else {
            RequestParams params = new RequestParams();
            JSONObject josn = new JSONObject();
            // Copied before the page is chosen, so the page number and the later clearing decision
            // both use the same value.
            final boolean refreshing = isRefreshing;
            int page;
            if (isRefreshing) {
                page = 1;
            } else {
                // For a load-more the adapter decides the page; page 1 is asked for only on
                // refresh.
                page = mAdapter.getCurPage();
            }
            try {
                josn.put("be_st_jbgid", service.getServiceId());
                josn.put("pageIndex", page);
                josn.put("pageSize", mAdapter.getPageCount());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The query is one JSON string in the "json" parameter of a GET made through HttpUtil.
            params.put("json", josn.toString());
            HttpUtil.get("http://api.example/services/getUserAssessList", params,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            // A failure only shows a toast; rows and the pull-to-load state stay
                            // unchanged.
                            Toast.makeText(context, R.string.load_dialog_fwf,
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            JSONObject josn = null;
                            try {
                                // The body is decoded with the platform's default charset.
                                josn = new JSONObject(new String(responseBody));
                                boolean isSuccess = josn.getBoolean("success");
                                String msg = josn.getString("msg");
                                if (isSuccess) {
                                    List<ServicePost> posts = new ArrayList<ServicePost>();
                                    josn = josn.getJSONObject("result");
                                    boolean isLast = josn.getBoolean("last");
                                    JSONArray array = josn.getJSONArray("list");
                                    for (int i = 0; i < array.length(); i++) {
                                        ServicePost item = new ServicePost();
                                        JSONObject o = array.getJSONObject(i);
                                        // All three fields are read with getString, so one missing
                                        // key in any row throws and the page is dropped before it
                                        // reaches the adapter.
                                        item.setName(o.getString("ae_st_name"));
                                        item.setContent(o
                                                .getString("be_st_content"));
                                        item.setTime(o
                                                .getString("be_dt_addDate"));
                                        posts.add(item);
                                    }
                                    // The flag was copied when the request was sent. A refresh
                                    // replaces the list and a load-more appends to it.
                                    if (refreshing) {
                                        mAdapter.clearData();
                                    }
                                    if (posts != null) {
                                        mAdapter.addRecord(posts);
                                    }
                                    // Pull-to-load stays on until the server marks the page as the
                                    // last one.
                                    if (isLast) {
                    /* 已加载全部 */
                                        mListView.setPullLoadEnable(false);
                                    } else {
                    /* 刷新完成加载按钮加载 */
                                        mListView.setPullLoadEnable(true);
                                    }
                                } else {
                                    // With "success" false the server's message is shown and the
                                    // list stays as it was.
                                    Toast.makeText(context, msg,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    @Override
    public void onRefresh() {
    /* 下拉刷新，刷新服务器信息 */
        isRefreshing = true;
        getServicePostTask(activity);
        onLoad();
    }

    @Override
    public void onLoadMore() {
    /* 加载更多，从服务器拉取数据 */
        isRefreshing = false;
        getServicePostTask(activity);
        onLoad();
    }

    /***
     * 加载完成
     */
    private void onLoad() {
        // Formats the current time, e.g. 09:30:00, for the list's refresh label; both indicators
        // are stopped whichever gesture started.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String refreshTime = sdf.format(new Date());
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(refreshTime);
    }
}
