/*
 * Top-level city picker. It posts an empty d_parent to the address-list service and lists the
 * regions returned. The location row shows the current MyApplication.city, and tapping it returns
 * that city at once. Tapping a region opens City2Activity with the region's code. When that screen
 * returns OK, its intent is passed on as this activity's own result. getCity starts it with
 * request code 1.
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
 * 选城市
 *************************************************************************/
@ContentView(R.layout.activity_city)
public class CityActivity extends BaseActivity {

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.go_back)
	private ImageView go_back;
	@ViewInject(R.id.city_list)
	private ListView city_list;
	@ViewInject(R.id.location)
	private TextView location;
	/**
	 * Filled by the response and indexed by row position in the click handler.
	 */
	private List<AddressListModel> mListModels = new ArrayList<AddressListModel>();
	private AddressList mAddressList;
	private MyHintProgress progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		title.setText(getString(R.string.home_city));
		go_back.setVisibility(View.VISIBLE);
		initView();
	}

	private void initView() {
		progress = new MyHintProgress();
		cityTask();
		// MyApplication.city is compared with the literal "null" and shown as empty text in that
		// case. A real null here would throw NullPointerException.
		if(MyApplication.city.equals("null")){
			location.setText("");
		}else{
			location.setText(MyApplication.city);
		}
		location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				// Returns the currently stored city unchanged, and this activity finishes.
				in.putExtra("city",MyApplication.city);
				setResult(RESULT_OK, in);
				finish();
			}
		});
		city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row's code becomes the d_parent that City2Activity sends for the
				// second level.
				String code = mListModels.get(position).getCode();
				City2Activity.actionLaunch(CityActivity.this, code);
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
			// An empty d_parent asks the service for the top-level regions.
			json.put("d_parent", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("json", json.toString());
		HttpUtil.post("http://www.shop-service.example/services/getAddressList", params, new AsyncHttpResponseHandler() {
			public void onStart() {
				// Offline only switches the progress dialog for a toast; the request is still
				// sent.
				if (!CommonUtil
						.checkNetState(CityActivity.this)) {
					showToast("请检查网络是否已连接");
				} else {
					progress.initProgress(CityActivity.this);
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The response is decoded with the default charset and then parsed into a success
				// flag, a message and rows.
				String request = new String(arg2);
				mAddressList = BasicUtil.getAddressList(request);
				boolean isSuccess = mAddressList.isSuccess();
				String msg = mAddressList.getMsg();
				if (isSuccess) {
					// Rows are appended to the list that the click handler indexes.
					mListModels.addAll(GetDataInfo.getCityList(mAddressList));
					AddressListAdapter myArrayAdapter = new AddressListAdapter(
							CityActivity.this, mListModels);
					city_list.setAdapter(myArrayAdapter);
				} else {
					showToast(msg);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				showToast(getString(R.string.load_dialog_fwf));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, so the dialog is always dismissed.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result is forwarded. City2Activity's intent, which carries the "city" extra,
		// becomes this activity's result, so the caller of getCity receives the chosen name.
		if (resultCode == RESULT_OK){
			String uCity = data.getStringExtra("city");
			location.setText(uCity);
			setResult(RESULT_OK,data);
		}
		super.onActivityResult(requestCode, resultCode, data);
		// This activity finishes whatever the result code is. Backing out of City2Activity
		// therefore closes this screen as well, with the default cancelled result.
		finish();
	}
	
	/*************************************************************************
	 * activity跳转
	 *************************************************************************/
	public static void getCity(Context context) {
		// The context must be an Activity; its onActivityResult receives request code 1.
		Intent intent = new Intent(context, CityActivity.class);
		((Activity) context).startActivityForResult(intent, 1);
	}
}
