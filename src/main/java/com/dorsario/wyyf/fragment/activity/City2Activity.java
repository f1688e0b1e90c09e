/*
 * Second-level city picker. It receives a parent region code through the "code" extra and posts it
 * as d_parent to the address-list service. The returned children fill the list. Tapping a row
 * stores that row's code and name in MyApplication's static fields and returns the name as the
 * "city" result extra. actionLaunch starts it with request code 2.
 */
package com.dorsario.wyyf.fragment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.AddressListAdapter;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.model.AddressList;
import com.dorsario.wyyf.model.AddressListModel;
import com.dorsario.wyyf.utils.BasicUtil;
import com.dorsario.wyyf.utils.CommonUtil;
import com.dorsario.wyyf.utils.GetDataInfo;
import com.dorsario.wyyf.utils.MyApplication;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*************************************************************************
 * 选城市-二级
 *************************************************************************/

@ContentView(R.layout.activity_city)
public class City2Activity extends BaseActivity {

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.go_back)
	private ImageView go_back;
	@ViewInject(R.id.city_list)
	private ListView city_list;
	@ViewInject(R.id.location)
	private TextView location;
	@ViewInject(R.id.textView1)
	private TextView textView1;
	/**
	 * Rows are appended on each successful response, and the adapter and the click handler both
	 * index into this same list.
	 */
	private List<AddressListModel> mListModels = new ArrayList<AddressListModel>();
	private AddressList mAddressList;
	private MyHintProgress progress;
	/**
	 * Taken from the launching intent's "code" extra; it is null if the activity was started
	 * without that extra.
	 */
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		title.setText(getString(R.string.home_city));
		go_back.setVisibility(View.VISIBLE);
		location.setVisibility(View.GONE);
		textView1.setVisibility(View.GONE);
		code = getIntent().getStringExtra("code");
		initView();
	}

	private void initView() {
		progress = new MyHintProgress();
		cityTask();
		city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String city = mListModels.get(position).getName();
				MyApplication.code = mListModels.get(position).getCode();
				MyApplication.city = city;
				Intent intent = new Intent();
				intent.putExtra("city", city);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/*************************************************************************
	 * 网络请求 获取信息列表
	 *************************************************************************/
	private void cityTask() {
		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject();
		try {
			// In Android's org.json, putting a null value removes the key, so a null code sends an
			// empty object.
			json.put("d_parent", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request body is one form field, "json", that holds the serialized object, for
		// example {"d_parent":"<parent code>"}.
		params.put("json", json.toString());
		HttpUtil.post("http://www.shop-service.example/services/getAddressList", params, new AsyncHttpResponseHandler() {
			public void onStart() {
				// The connectivity check only decides between showing a toast and showing the
				// progress dialog; it does not stop the request, which still ends in onSuccess or
				// onFailure and then onFinish.
				if (!CommonUtil
						.checkNetState(City2Activity.this)) {
					showToast("请检查网络是否已连接");
				} else {
					progress.initProgress(City2Activity.this);
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The bytes are decoded with the platform default charset before they are parsed.
				String request = new String(arg2);
				mAddressList = BasicUtil.getAddressList(request);
				// The parsed success flag decides the branch; when it is false, the server's
				// message is shown and the list stays as it was.
				boolean isSuccess = mAddressList.isSuccess();
				String msg = mAddressList.getMsg();
				if (isSuccess) {
					mListModels.addAll(GetDataInfo.getCityList(mAddressList));
					if (mListModels != null) {
						AddressListAdapter myArrayAdapter = new AddressListAdapter(
								City2Activity.this, mListModels);
						// A new adapter is set on each success, built over the accumulated list.
						city_list.setAdapter(myArrayAdapter);
					} else {
						finish();
					}
				} else {
					showToast(msg);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Transport or HTTP failures show a fixed resource message, not the server text.
				showToast(getString(R.string.load_dialog_fwf));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish follows both success and failure, so the progress dialog closes in
				// either case.
				if (progress != null) {
					progress.dismiss();
				}
			}
		});
	}

	@OnClick({ R.id.go_back })
	public void goback(View view) {
		finish();
	}
	
	/*************************************************************************
	 * activity跳转
	 *************************************************************************/
	public static void actionLaunch(Context context, String code) {
		// The context must be an Activity, because it is cast to start this screen for a result.
		Intent mIntent = new Intent(context, City2Activity.class);
		mIntent.setAction("com.dorsario.wyyf.fragment.activity.City2Activity");
		// Read back in onCreate into the code field, which becomes d_parent.
		mIntent.putExtra("code",code);
		((Activity) context).startActivityForResult(mIntent, 2);
	}
}
