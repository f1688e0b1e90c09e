/*
 * Shows one product. onCreate reads the id, optional newprice, goodname and type extras and wires
 * the review button, then queryGood posts the id to the detail endpoint. The response fills a
 * Good, the name and price views and the add-to-cart handler, then GoodsImageLoadTask loads two
 * image URLs off the main thread and shows the first. Tapping the image hands all loaded bitmaps
 * to GoodsImageExploreActivity through the application's image map. Only a successful response
 * sets good, and both the cart button and the image task depend on it.
 */
package com.dorsario.wyyf.fragment.activity.zby.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.GoodsEvaluteActivity;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.bean.Good;
import com.dorsario.wyyf.fragment.activity.zby.common.Global;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.utils.MyApplication;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 * type: 0 活动进行中, 1 普通商品, 2 活动已结束/订单中的商品, 3 购物车中的商品（带 newprice）
 */
public class GoodsDetailActivity extends BaseActivity {

	private TextView name, price;
	private ImageView image;
	private View addCart;
	private MyHintProgress progress;
	private MyApplication app;
	/**
	 * id comes from the launching intent and keys both the detail query and the review screen;
	 * newprice is non-null only when the caller passes it.
	 */
	private String id, newprice;
	private Good good;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail_activity);
		app = (MyApplication) getApplication();
		progress = new MyHintProgress();
		Intent t = getIntent();
		id = t.getStringExtra("id");
		newprice = t.getStringExtra("newprice");
		String goodname = t.getStringExtra("goodname");
		// Uses the passed name as the title before the details load, falling back to a generic
		// title.
		setHeader(goodname != null ? goodname : "商品详情", R.id.title);
		setBack(this, R.id.go_back);
		name = (TextView) findViewById(R.id.good_name);
		price = (TextView) findViewById(R.id.inner_price);
		image = (ImageView) findViewById(R.id.goodImg);
		addCart = findViewById(R.id.addCart);
		// 活动已结束的商品不能再加入购物车
		if ("2".equals(t.getStringExtra("type"))) {
			addCart.setVisibility(View.GONE);
		}
		// 查看评价
		findViewById(R.id.good_pl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsDetailActivity.this, GoodsEvaluteActivity.class);
				intent.putExtra("goodId", id);
				startActivity(intent);
			}
		});
		queryGood();
	}

	/** 查询商品详情 */
	private void queryGood() {
		if (!checkNetwork()) {
			showToast(getString(R.string.jiancha));
			return;
		}
		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject();
		try {
			json.put("bg_st_id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The query travels as a JSON string in a single form field named json.
		params.put("json", json.toString());
		HttpUtil.post(Constant.getGoodsDetail(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// onStart shows the progress dialog and onFinish dismisses it, so the dialog
				// closes after both success and failure.
				progress.initProgress(GoodsDetailActivity.this);
			}

			@Override
			public void onSuccess(int code, Header[] headers, byte[] bytes) {
				try {
					JSONObject json = new JSONObject(new String(bytes, getCharset()));
					String msg = json.getString("msg");
					if (!json.getBoolean("success")) {
						showToast(msg);
						return;
					}
					JSONObject o = json.getJSONObject("result");
					good = new Good();
					good.setId(o.getString("bg_st_id"));
					good.setNum(o.getString("bg_st_num"));
					good.setGoodName(o.getString("bg_st_name"));
					// 从购物车进入时显示购物车里的价格，抢购商品显示抢购价
					good.setPrice(newprice != null ? newprice : o.optString("bp_st_spprice", o.getString("bg_st_pricezg")));
					good.setStock(o.getString("bg_nm_storeNum"));
					good.setShopId(o.getString("bg_st_bbid"));
					good.setGoodsType(o.getString("bg_st_randid"));
					good.setGoodsUrl(o.getString("bg_st_shopurl"));
					// The shop url image comes first, so it is the bitmap shown as the main image
					// after loading.
					good.setGoodImages(Arrays.asList(o.getString("bg_st_shopurl"), o.getString("bg_st_img1")));
					name.setText(good.getGoodName());
					price.setText("￥" + good.getPrice());
					addCart.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// app.getCarts() is evaluated at click time, so the current cart list
							// is passed each time.
							GoodsActivity.add(GoodsDetailActivity.this, good, app.getCarts(), "1");
						}
					});
					// Started only after good is set, because doInBackground reads good's image
					// list.
					new GoodsImageLoadTask().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int code, Header[] headers, byte[] bytes, Throwable throwable) {
				showToast(getString(R.string.load_dialog_fwf));
			}

			@Override
			public void onFinish() {
				progress.dismiss();
			}
		});
	}

	/** 异步加载商品图片，点击大图浏览 */
	class GoodsImageLoadTask extends AsyncTask<Object, Object, ArrayList<Bitmap>> {

		@Override
		protected ArrayList<Bitmap> doInBackground(Object... params) {
			// Runs off the main thread and returns the bitmaps for both URLs to onPostExecute.
			return new Global(GoodsDetailActivity.this).getLoadImage(good.getGoodImages());
		}

		@Override
		protected void onPostExecute(final ArrayList<Bitmap> bits) {
			// Requires a non-empty result; index 0 is the image loaded from the shop url.
			image.setImageBitmap(bits.get(0));
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bitmaps travel through the application's shared map under titleImage,
					// and the explore screen is started with no extras, so that map entry is the
					// only data it receives from here.
					app.getImageBitmaps().put("titleImage", bits);
					startActivity(new Intent(GoodsDetailActivity.this, GoodsImageExploreActivity.class));
				}
			});
		}
	}
}
