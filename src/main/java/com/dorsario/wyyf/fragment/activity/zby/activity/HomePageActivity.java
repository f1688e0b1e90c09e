/*
 * Shows the home screen: three banner images taken from top-flagged adverts, and a paged,
 * pull-to-refresh list of goods. onCreate wires up the list and requests the adverts once. Each
 * onResume, onRefresh and onLoadMore posts a goods query, and the JSON reply is parsed and fed
 * into the shared adapter. The isRefreshing flag chooses between page 1 (clearing the adapter
 * first) and the adapter's current page, and it is copied when the request is sent so a late reply
 * still knows which mode it belongs to. Advert replies fill advs, and ImageInitTask turns them
 * into bitmaps off the main thread before setting the three image views in order.
 */
package com.dorsario.wyyf.fragment.activity.zby.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.GoodsItemAdapter;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.bean.AdviceImg;
import com.dorsario.wyyf.fragment.activity.zby.bean.Good;
import com.dorsario.wyyf.fragment.activity.zby.common.Global;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.fragment.activity.zby.db.DBManger;
import com.dorsario.wyyf.fragment.activity.zby.utils.ActivityUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.DateTimeUtils;
import com.dorsario.wyyf.fragment.activity.zby.utils.JsonUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.StringUtil;
import com.dorsario.wyyf.utils.MyApplication;
import com.dorsario.wyyf.view.XListView;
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

/**
 * 
 * 首页
 *
 */
public class HomePageActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener,AdapterView.OnItemClickListener
{
	
	public final static String TAG = "HomePageActivity";
	
	private ImageView qxy, pptm, jjsc;
	private  List<AdviceImg> advs;  //主页图片数组
	public DBManger dbHelper;
	/**
	 * Filled by ImageInitTask on a worker thread and read back on the main thread in
	 * onPostExecute; indexes 0, 1 and 2 go to qxy, pptm and jjsc.
	 */
	private  List<Bitmap> bits; //主页图片图片数组
	/**
	 * Replaced with a fresh list for every goods reply, so it holds only the latest page, not
	 * everything the list shows.
	 */
	private  List<Good> qggoods;
	
	private XListView list;
	private MyApplication app;
	private GoodsItemAdapter adapter;
	/**
	 * Set to true before a reload from page 1 and to false before loading the next page;
	 * queryGoods reads it once per request.
	 */
	private boolean isRefreshing = false;  // 是否正在刷新
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_activity);
		app=(MyApplication) getApplication();
		qxy = (ImageView) findViewById(R.id.qxy);
		pptm = (ImageView) findViewById(R.id.pptm);
		jjsc = (ImageView) findViewById(R.id.jjsc);		
		
		list = (XListView) findViewById(R.id.list);
		// The adapter holds the goods shown so far and supplies the page index that load-more
		// requests send.
		adapter = new GoodsItemAdapter(this,"2"); 
		list.setAdapter(adapter);
		list.setXListViewListener(this);
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		list.setOnItemClickListener(this);
		dbHelper = new DBManger(this);
        dbHelper.importDatabase();
		// Adverts are requested only here, once per creation, while goods are requested from
		// onResume, so coming back to this screen reloads the goods but not the banners.
		queryAdverts();
	    
		
	}
	/**
	 * 从第一页重新加载商品
	 */
	private void prepare(){
		isRefreshing = true;
		queryGoods();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Because every resume reloads from page 1, the list is cleared and refilled each time the
		// activity returns to the front.
		prepare();
	}
	
	
	/**
	 * 查询广告信息
	 */
	private void queryAdverts() {
		
		if (!checkNetwork()) {
			Toast.makeText(this, "加载失败，网络出现异常！", Toast.LENGTH_SHORT).show();
		}else{
			RequestParams params = new RequestParams();
			try 
			{	
				//查询首页置顶的广告
				Map<String, Object> map = new HashMap<String, Object>();
				// Asks only for adverts flagged as top; the map is serialised to JSON and sent as
				// the single form field json.
				map.put("istop", "1");
				String jsons = JsonUtil.setJosn(map).toString();
				params.put("json", jsons);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The reply arrives asynchronously; onSuccess decodes the raw bytes with the response
			// charset before parsing them.
			HttpUtil.post(Constant.getAdvertisements(), params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						String json = new String(responseBody, getCharset());
						queryAdvonSuccessGetInfo(json);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Toast.makeText(HomePageActivity.this,
							R.string.load_dialog_fwf, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
			
		}
		
	}

	/** 根据广告查询返回的json数据，来查询广告信息进行展现 */
	private void queryAdvonSuccessGetInfo(String json) {
		// The reply must be an object with success, msg and result; any success value other than
		// true shows msg, and a JSONException from a missing key is only printed.
		if (json != null && !"".equals(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				String success = jsonObject.get("success").toString();
				String msg = jsonObject.get("msg").toString();
				if (success != null && success.equals("true")) {
					String result = jsonObject.get("result").toString();
					if(StringUtil.isNotBlank(result))
					{
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						// Each array element becomes one AdviceImg, and the array order decides
						// which image view each picture lands in.
						advs = new ArrayList<AdviceImg>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonItem =  (JSONObject) jsonArray.opt(i);
							AdviceImg adv = new AdviceImg();
							//根据广告ID返回广告信息
							adv.setA_id(jsonItem.getString("bj_st_id"));                    //广告id
							adv.setA_url(jsonItem.getString("bj_st_clickurl"));   //广告地址
							adv.setType(jsonItem.getString("bj_st_type"));                        //广告类型
							adv.setA_img_path(jsonItem.getString("bj_st_picurl")); //广告图片路径
							advs.add(adv);
						}
						if(advs!=null && advs.size()>0)
						{
							// Bitmaps are fetched in a background task, so the three image views
							// keep their layout images until it completes.
							new ImageInitTask().execute();
						}else
						{
							Toast.makeText(this, "广告信息为空", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(this, "广告信息为空", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this,  msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else
		{
			Toast.makeText(this, "查询失败", Toast.LENGTH_SHORT).show();
		}
		
		
	}
	/**
	 * 分页查询商品信息
	 */
	private void queryGoods() {
		
		if (!checkNetwork()) {
			Toast.makeText(this, "加载失败，网络出现异常！", Toast.LENGTH_SHORT).show();
		}else{
			// Copied into a final local so the callback uses the mode in force when the request
			// was sent: if onLoadMore flips isRefreshing before a refresh reply comes back, that
			// reply still clears the list.
			final boolean refreshing = isRefreshing;
			RequestParams params = new RequestParams();
			try 
			{	
				//查询当前页商品
				Map<String, Object> map = new HashMap<String, Object>();
	            // Example: a refresh sends pageIndex 1, and a load-more sends whatever page the
	            // adapter reports as current.
	            map.put("pageIndex", refreshing?1:adapter.getCurPage());
				String jsons = JsonUtil.setJosn(map).toString();
				params.put("json", jsons);

			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpUtil.post(Constant.getGoods(), params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						String json = new String(responseBody, getCharset());
						onSuccessGetInfo(json, refreshing);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Toast.makeText(HomePageActivity.this,
							R.string.load_dialog_fwf, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
			
		}
		
	}

	/** 返回的json数据，来查询商品信息进行展现 */
	private void onSuccessGetInfo(String json, boolean refreshing) {
		if (json != null && !"".equals(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				String success = jsonObject.get("success").toString();
				String msg = jsonObject.get("msg").toString();
				if (success != null && success.equals("true")) {
					String result = jsonObject.get("result").toString();
					// For goods, result is itself an object holding a list array and a last flag.
					JSONObject pages = new JSONObject(result);
					boolean isLast = pages.getBoolean("last");
					if(StringUtil.isNotBlank(result))
					{
						JSONArray jsonArray = pages.getJSONArray("list");
						qggoods = new ArrayList<Good>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonItem =  (JSONObject) jsonArray.opt(i);
							Good good = new Good();
							good.setId(jsonItem.getString("bg_st_id"));  
							good.setGoodName(jsonItem.getString("bg_st_name"));    
							good.setPrice(jsonItem.getString("bg_st_pricezg"));   
							good.setGoodsType(jsonItem.getString("bg_st_randid"));                        
							good.setGoodsUrl(jsonItem.getString("bg_st_shopurl")); 
							qggoods.add(good);
						}
						// A refresh replaces the goods shown, so the adapter is emptied before the
						// new page is added; a load-more appends to it.
						if(refreshing){
							adapter.clearData();
							adapter.notifyDataSetChanged();
						}
						if(qggoods!=null && qggoods.size()>0)
						{
							adapter.addRecord(qggoods);
							adapter.notifyDataSetChanged();
						}
						// When the reply says this is the last page, pull-to-load is switched off
						// so no further page is requested; a later reply that is not the last page
						// switches it back on.
						if (isLast) {
							list.setPullLoadEnable(false);
						} else {
							list.setPullLoadEnable(true);
						}
					}else{
						if(!refreshing){
							Toast.makeText(this, "未查询到更多商品信息", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(this,  msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else
		{
			Toast.makeText(this, "查询失败", Toast.LENGTH_SHORT).show();
		}
		
		
	}
	
	public void doClick(View view)
	{
		int id = view.getId();
		// Navigation needs the network, so when it is down every tap only shows a toast.
		if (!checkNetwork()) {
			Toast.makeText(this, "网络出现异常", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent;
			switch (id) 
			{
				case R.id.qxy:
					ActivityUtil.next(this, QxyGoodsActivity.class);
					break;
					
				case R.id.pptm:
					ActivityUtil.next(this, PptmGoodsActivity.class);
					break;
				case R.id.jjsc: 
					// The jjsc image opens GoodsActivity with type set to this class name, while
					// the other two images go through ActivityUtil.next.
					intent = new Intent(HomePageActivity.this,GoodsActivity.class);
					intent.putExtra("type", "HomePageActivity");
					startActivity(intent);
					break;
	
				default:
					break;
					
			}
		}
	}
	
	
	@Override
	public void onClick(View v)
	{
	}
	
	/**
	 * Downloads the advert pictures off the main thread and gives the first three, in order, to
	 * qxy, pptm and jjsc; any extra pictures are ignored, and if there are fewer the remaining
	 * views are left unchanged.
	 */
	class ImageInitTask extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
		}
		@Override
		protected  Object doInBackground(Object... params)
		{	
			if(advs!=null &&  advs.size() > 0)
			{
				Global global = new Global(HomePageActivity.this);
				// Global.getHomeImage receives the whole advert list, and its result replaces
				// bits.
				bits = global.getHomeImage(advs);
			}
			return bits;
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
		super.onPostExecute(result);
		if(bits!=null){
				if(bits.size()>0){
					qxy.setImageBitmap(bits.get(0));
				}
				if(bits.size()>1){
					pptm.setImageBitmap(bits.get(1));
				}
				if(bits.size()>2){
					jjsc.setImageBitmap(bits.get(2));
				}
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row's Good supplies the id passed to the detail screen, with type fixed to
		// "0".
		Good good =  (Good) list.getItemAtPosition(position);
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		intent.putExtra("id", good.getId());
		intent.putExtra("type", "0");
		startActivity(intent);
		
	}
	
	/**
	 * Stops both the refresh and load-more indicators and stamps the current time; onRefresh and
	 * onLoadMore call it right after sending the request, so the indicators stop before the reply
	 * arrives.
	 */
	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime(DateTimeUtils.now2StrDateTime());
	}

	@Override
	public void onRefresh() {
		// Pull-down restarts from page 1, the same path that prepare takes.
		isRefreshing = true;
		queryGoods();
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Pull-up requests the adapter's current page, and the reply is appended.
		isRefreshing = false;
		queryGoods();
		onLoad();
	}
	
	/**
	 * Marks the adapter busy only while the list is flinging; idle and finger-drag scrolling clear
	 * the flag, and every state change redraws the rows.
	 */
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: //空闲状态
				adapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://滚动状态 
				adapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING://触摸后滚动
				adapter.setFlagBusy(true);
				break;
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

	};
	
}
