/*
 * Search screen for shops, built like the goods search: the search button posts the trimmed
 * keyword with page index 1 to the shops endpoint, and a tap on a history entry in the grid
 * refills the box and reruns the search. Entries in the reply's data array become GoodCom objects,
 * stored in the application's goodcom map under "SearchPptmGoodsActivity". The keyword is then
 * saved to history together with the returned pageSize, and PptmGoodsActivity is opened with that
 * key and the keyword. History shares the "wyyf_searchhistory" preferences file with the goods
 * search, so clearing here wipes both.
 */
package com.dorsario.wyyf.fragment.activity.zby.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.GoodsSearchAdapter;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.bean.GoodCom;
import com.dorsario.wyyf.fragment.activity.zby.bean.SearchData;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.JsonUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.StringUtil;
import com.dorsario.wyyf.utils.MyApplication;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPptmGoodsActivity extends BaseActivity {
	private ListView list;
	private EditText search;
	private ImageView btnBack;
	private TextView searchBtn;
	private TextView clear;
	private GridView grid;
	private MyHintProgress progress;
	
	/**
	 * The parsed shops; the same list object is handed to MyApplication, so later changes to it
	 * are seen there too.
	 */
	private List<GoodCom> searchGoods;
	/**
	 * Replaced on every setAdapter call; onResume creates the first one before the user can
	 * interact.
	 */
	private GoodsSearchAdapter adapter;
	public final static String TAG ="SearchPptmGoodsActivity";
	private String keyword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		init();
	}
	
	private void init() {
		progress=new MyHintProgress();
		btnBack=(ImageView) findViewById(R.id.backBtn);
		search=(EditText) findViewById(R.id.edit_query);
		search.setHint("搜索商家");
		searchBtn=(TextView) findViewById(R.id.search);
		clear=(TextView) findViewById(R.id.clear);
		list=(ListView) findViewById(android.R.id.list);
		grid=(GridView) findViewById(R.id.grid);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The grid position selects a SearchData history entry in the current adapter.
				SearchData adapterItem = (SearchData) adapter.getItem(arg2);
				search.setText(adapterItem.getKeywords());
				// performClick runs the search listener synchronously, using the text just set.
				setAdapter();
				searchBtn.performClick();
			}
		});
		clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences sp=getSharedPreferences("wyyf_searchhistory", MODE_PRIVATE);
				// commit writes synchronously, so the preferences are empty before the adapter is
				// cleared.
				sp.edit().clear().commit();
				adapter.clear();
				clear.setVisibility(View.GONE);
				showToast("已清空记录");
			}
		});
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimmed, so a keyword of only spaces becomes empty and gets the prompt instead
				// of a request.
				keyword = search.getText().toString().trim();
				if("".equals(keyword)||keyword==null){
					showToast("请输入搜索关键字");
				}else {
					searchGoods();
				}
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Same handling as a grid tap, using this row's position in the adapter.
				SearchData adapterItem = (SearchData) adapter.getItem(arg2);
				search.setText(adapterItem.getKeywords());
				setAdapter();
				searchBtn.performClick();
			}
		});

		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each text change passes the whole current text to the adapter's filter.
				adapter.performFiltering(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
				imm.hideSoftInputFromWindow(SearchPptmGoodsActivity.this.getCurrentFocus()    
				        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
			}
		});
	}
	
	private void setAdapter() {
		adapter = new GoodsSearchAdapter(this,-1);
		grid.setAdapter(adapter);
		// Only shows the clear button; with zero entries it is left as it was.
		if(adapter.getCount()>0)
		clear.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setAdapter();
	}
	
	//搜索商品
	private void searchGoods() {
		if (!checkNetwork()) {
			showToast("网络出现异常");
		} else {
			RequestParams params = new RequestParams();
			try {
				Map<String, Object> map = new HashMap<String, Object>();
				// The body is {"name": keyword, "pageIndex": 1}, sent as the form field "json"; a
				// failure here still posts, only without that field.
				map.put("name", keyword);
				map.put("pageIndex", 1);
				String jsons = JsonUtil.setJosn(map).toString();
				params.put("json", jsons);
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpUtil.post(Constant.getShops(), params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							// Paired with the dismiss in onFinish, which the library runs after
							// success or failure.
							progress.initProgress(SearchPptmGoodsActivity.this);
						}


						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								onSuccessGetInfo(new String(responseBody,getCharset()));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// The failure message comes from a string resource, so getString turns
							// it into text for showToast.
							showToast(getString(R.string.load_dialog_fwf));
						}

						@Override
						public void onFinish() {
							super.onFinish();
							if (progress != null) {
								progress.dismiss();
							}
						}
					});
		}
	}
	
	//商家列表
	private void onSuccessGetInfo(String info) {
		// A null or empty body gives the "query failed" toast.
		if (info != null && !"".equals(info)) {
			try {
				JSONObject obj = new JSONObject(info);
				// get throws for a missing success or msg, which is caught below and only logged.
				String success = obj.get("success").toString();
				String msg = obj.get("msg").toString();
				if (success != null && success.equals("true")) {
					String resultAll = obj.get("result").toString();
					JSONObject jsalls = new JSONObject(resultAll);
					int pageSize = jsalls.getInt("pageSize");
					if (StringUtil.isNotBlank(resultAll)) {
						// Shops are read from the "data" array, not "list" as in the goods search.
						JSONArray result = jsalls.getJSONArray("data");
						searchGoods = new ArrayList<GoodCom>();
						for (int i = 0; i < result.length(); i++) {
							JSONObject jsList = (JSONObject) result.opt(i);
							GoodCom good = new GoodCom();
							// The id is taken from bb_st_userid; an optional field that is missing
							// stays unset.
							good.setBb_st_id(jsList.getString("bb_st_userid"));
							// Fields are renamed on the way in, for example ae_st_name fills the
							// name and ag_st_url fills the picture URL.
							if(jsList.optString("ae_st_name", null) != null)good.setBb_st_name(jsList.getString("ae_st_name"));
							if(jsList.optString("ag_st_url", null) != null)good.setBb_st_picurl(jsList.getString("ag_st_url"));
							if(jsList.optString("bb_nm_jjpm", null) != null)good.setBb_nm_jjpm(jsList.getString("bb_nm_jjpm"));
							if(jsList.optString("bb_st_shopinfo", null) != null)good.setBb_st_shopinfo(jsList.getString("bb_st_shopinfo"));
							if(jsList.optString("bb_nm_clicks", null) != null)good.setBb_nm_clicks(jsList.getString("bb_nm_clicks"));
							searchGoods.add(good);
						}
						// The list always exists at this point; an empty data array gives a toast
						// instead of a new screen.
						if (searchGoods != null && searchGoods.size() >0) {
							((MyApplication) getApplication()).getGoodcom()
									.put("SearchPptmGoodsActivity", searchGoods);
							// Saved as "keyword&pageSize", for example "tea&10".
							String keywords=keyword+"&"+String.valueOf(pageSize);
							adapter.saveSearchHistory(keywords);
							Intent intent = new Intent(this,PptmGoodsActivity.class);
							// PptmGoodsActivity gets the same key used for the goodcom map entry
							// above.
							intent.putExtra("type", "SearchPptmGoodsActivity");
							intent.putExtra("keyword", keyword);
							startActivity(intent);
						}else {
							showToast("未查询到更多商品信息");
						}
					}
				} else {
					showToast(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			showToast("查询失败");
		}
	}
}
