/*
 * Search screen for goods: the search button posts the typed keyword with page index 1 to the
 * goods endpoint, and a tap on a history entry in the grid fills the box and triggers the same
 * search. A successful response is parsed into Good objects, which are put into the application's
 * shared goods map under the key "SearchGoodsActivity". The keyword is then saved to history with
 * the returned pageSize, and GoodsActivity is opened with that key and the keyword. The adapter is
 * rebuilt in onResume and after each history tap, and the click, filter and clear listeners all go
 * through whichever adapter is current.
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
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.GoodsSearchAdapter;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.bean.Good;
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

public class SearchGoodsActivity extends BaseActivity {
	private ListView list;
	private EditText search;
	private ImageView btnBack;
	private TextView searchBtn;
	private TextView clear;
	private GridView grid;
	private MyHintProgress progress;
	
	/**
	 * Holds the items parsed from the latest successful response; the same list object is handed
	 * to MyApplication, so later changes to it are seen there too.
	 */
	private List<Good> searchGoods;
	/**
	 * Replaced by setAdapter, which first runs in onResume, before the user can touch the screen,
	 * so listeners can use it.
	 */
	private GoodsSearchAdapter adapter;
	public final static String TAG ="SearchGoodsActivity";
	/**
	 * Set on each search click and read again when the response arrives, both for the history
	 * entry and for the intent extra.
	 */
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
		search.setHint("搜索商品");
		searchBtn=(TextView) findViewById(R.id.search);
		clear=(TextView) findViewById(R.id.clear);
		list=(ListView) findViewById(android.R.id.list);
		grid=(GridView) findViewById(R.id.grid);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position indexes the current adapter, whose items are SearchData history
				// entries.
				SearchData adapterItem = (SearchData) adapter.getItem(arg2);
				search.setText(adapterItem.getKeywords());
				// performClick runs the search listener at once, on this thread, so it reads the
				// text set just above.
				setAdapter();
				searchBtn.performClick();
			}
		});
		clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences sp=getSharedPreferences("wyyf_searchhistory", MODE_PRIVATE);
				sp.edit().clear().commit();
				// Empties the adapter too, so the grid stops showing entries the wiped preferences
				// no longer hold.
				adapter.clear();
				clear.setVisibility(View.GONE);
				Toast.makeText(SearchGoodsActivity.this, "已清空记录", Toast.LENGTH_SHORT).show();
			}
		});
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				keyword=search.getText().toString();
				// The text is not trimmed here, so a keyword of only spaces passes and is sent as
				// typed.
				if("".equals(keyword)||keyword==null){
					Toast.makeText(SearchGoodsActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
				}else {
					searchGoods();//搜索商品并跳转到列表界面
				}
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Behaves like a grid tap: the row position is looked up in the same adapter.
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
				// Runs on every change, passing the whole current text to the adapter's filter.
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
				imm.hideSoftInputFromWindow(SearchGoodsActivity.this.getCurrentFocus()    
				        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
			}
		});
	}

	/**
	 * Builds a fresh adapter each call; the -1 argument is passed through unchanged.
	 */
	private void setAdapter() {
		adapter = new GoodsSearchAdapter(this,-1);
		grid.setAdapter(adapter);
		// This only ever shows the clear button; hiding it is left to the clear listener, so a
		// count of zero keeps the current visibility.
		if(adapter.getCount()>0)
		clear.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setAdapter();
	}

	/**
	 * 搜索商品
	 */
	private void searchGoods() {
		if (!checkNetwork()) {
			Toast.makeText(this, "网络出现异常", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			try {
				Map<String, Object> map = new HashMap<String, Object>();
				// The request body is {"bg_st_name": keyword, "pageIndex": 1}, serialized by
				// JsonUtil and sent as the form field "json". If building it throws, the post
				// still goes out without that field.
				map.put("bg_st_name", keyword);
				map.put("pageIndex", 1);
				String jsons = JsonUtil.setJosn(map).toString();
				params.put("json", jsons);
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpUtil.post(Constant.getGoods(), params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							// The dialog opened here is closed in onFinish, which the library
							// calls after either success or failure.
							progress.initProgress(SearchGoodsActivity.this);
						}


						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								// The body is decoded with the handler's own charset before
								// parsing.
								onSuccessGetInfo(new String(responseBody,getCharset()));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(SearchGoodsActivity.this,
									R.string.load_dialog_fwf,
									Toast.LENGTH_SHORT).show();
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

	/**
	 * 商品列表
	 * 
	 * @param info
	 */
	private void onSuccessGetInfo(String info) {
		if (info != null && !"".equals(info)) {
			try {
				JSONObject obj = new JSONObject(info);
				// get throws JSONException when a key is absent, so a reply without success or msg
				// is only logged and nothing is shown.
				String success = obj.get("success").toString();
				String msg = obj.get("msg").toString();
				if (success != null && success.equals("true")) {
					String resultAll = obj.get("result").toString();
					JSONObject jsalls = new JSONObject(resultAll);
					// pageSize is only carried into the history entry; the search always asks for
					// page 1.
					int pageSize = jsalls.getInt("pageSize");
					if (StringUtil.isNotBlank(resultAll)) {
						JSONArray result = jsalls.getJSONArray("list");
						searchGoods = new ArrayList<Good>();
						for (int i = 0; i < result.length(); i++) {
							// Every entry must have all eight fields: getString throws on the
							// first one missing, ending the whole parse with no toast and no new
							// screen.
							JSONObject jsList = (JSONObject) result.opt(i);
							Good good = new Good();
							good.setId(jsList.getString("bg_st_id"));
							good.setNum(jsList.getString("bg_st_num"));
							good.setGoodName(jsList.getString("bg_st_name"));
							good.setPrice( jsList.getString("bg_st_pricezg"));
							good.setShopId(jsList.getString("bg_st_bbid"));
							good.setStock(jsList.getString("bg_nm_storeNum"));
							good.setGoodsType(jsList.getString("bg_st_randid"));
							good.setGoodsUrl(jsList.getString("bg_st_shopurl"));
							searchGoods.add(good);
						}
						// The list is never null here; an empty list array gives the "no more
						// items" toast.
						if (searchGoods != null && searchGoods.size() >0) { //以type为键值，goods为内容保存到MyApplication中
							((MyApplication) getApplication()).getGoods()
									.put("SearchGoodsActivity", searchGoods);
							// For example keyword "tea" with pageSize 10 is saved as "tea&10".
							String keywords=keyword+"&"+String.valueOf(pageSize);
							adapter.saveSearchHistory(keywords);
							Intent intent = new Intent(this,GoodsActivity.class);
							// GoodsActivity gets the same key used for the map entry above.
							intent.putExtra("type", "SearchGoodsActivity");
							intent.putExtra("keyword", keyword);
							startActivity(intent);
						}else {
							Toast.makeText(SearchGoodsActivity.this, "未查询到更多商品信息", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(SearchGoodsActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(SearchGoodsActivity.this, "查询失败", Toast.LENGTH_SHORT)
					.show();
		}
	}
}
