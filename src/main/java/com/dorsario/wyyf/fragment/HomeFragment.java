/*
 * Builds the home screen: a circular menu of six shortcut icons around a centre image, a city
 * label fed by Baidu location, a share button and an auto-sliding banner loaded from the ad
 * service. The host activity is stored in onAttach and used as the Context afterwards, so it must
 * be set before onCreateView builds the icons. onActivityCreated starts ShareSDK, the location
 * client and the banner request. The request's success callback fills mShopList and countum, and
 * data() turns them into the pager adapter. onPause and onResume stop and restart sliding, and
 * onDestroy stops location and ShareSDK.
 */
package com.dorsario.wyyf.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.CityActivity;
import com.dorsario.wyyf.fragment.activity.DecorationActivity;
import com.dorsario.wyyf.fragment.activity.DesignActivity;
import com.dorsario.wyyf.fragment.activity.HousekeeperActivity;
import com.dorsario.wyyf.fragment.activity.InspectorActivity;
import com.dorsario.wyyf.fragment.activity.MonitoringActivity;
import com.dorsario.wyyf.fragment.activity.zby.activity.ComOfGoodsActivity;
import com.dorsario.wyyf.fragment.activity.zby.activity.QxyGoodsActivity;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.ActivityUtil;
import com.dorsario.wyyf.model.MainShopList;
import com.dorsario.wyyf.popupwindow.SharePopupwindow;
import com.dorsario.wyyf.utils.BasicUtil;
import com.dorsario.wyyf.utils.CommonUtil;
import com.dorsario.wyyf.utils.MyApplication;
import com.dorsario.wyyf.view.FloatingActionMenu;
import com.dorsario.wyyf.viewpager.AutoSlideViewPageAdapter;
import com.dorsario.wyyf.viewpager.AutoSlideViewPager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.view_pager)
    private AutoSlideViewPager viewPager;
    /**
     * Placeholder views whose only use is their count, which reaches the pager through
     * getPageCount. The pages actually shown are created fresh in instantiatePageItem.
     */
    private List<ImageView> mImageViews;
	/**
	 * Banner picture paths, one per result, later prefixed with Constant.ip.
	 */
	private String[] img;

	private Activity activity;
	BitmapUtils bitmapUtils;
	/**
	 * Number of results in the last successful ad response. data() sizes both img and mImageViews
	 * from it.
	 */
	private int countum;
	MainShopList mShopList;

	@ViewInject(R.id.text_city)
	private TextView text_city;
	@ViewInject(R.id.share)
	private ImageView share;
	@ViewInject(R.id.linear_city)
	private LinearLayout linear_city;

	/**
	 * Last city text from the location listener. It holds the string "null" when the SDK reported
	 * no city.
	 */
	public String loc = null;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	/**
	 * These are static, so each onCreateView replaces the views left by any earlier instance. They
	 * are built with the stored activity as their Context.
	 */
	public static ImageView notOpenView;
	public static ImageView housekeeperView;
	public static ImageView monitoringView;// 监工
	public static ImageView goodsView;
	public static ImageView designView;
	public static ImageView decorationView;

	SharedPreferences MyPreferences;
	SharedPreferences.Editor editor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.fragment_home, container, false);
		ViewUtils.inject(this, mView);

		// Depends on onAttach having already stored activity, which the fragment lifecycle
		// guarantees before onCreateView.
		notOpenView = new ImageView(activity);
		housekeeperView = new ImageView(activity);// 专管家
		monitoringView = new ImageView(activity);// 监工
		goodsView = new ImageView(activity);
		designView = new ImageView(activity);// 智能设计
		decorationView = new ImageView(activity);// 装修贷款

		ImageView centerAction = (ImageView) mView
				.findViewById(R.id.text_housing);

		notOpenView.setImageResource(R.drawable.icon_4);
		// Shows a dialog whose one button only dismisses it; no screen is opened.
		notOpenView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(activity).setMessage("暂未开放")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.show();
			}
		});

		housekeeperView.setImageResource(R.drawable.icon_6);
		housekeeperView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.next(activity, HousekeeperActivity.class);

			}
		});

		monitoringView.setImageResource(R.drawable.icon_5);
		monitoringView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.next(activity, MonitoringActivity.class);

			}
		});

		goodsView.setImageResource(R.drawable.icon_3);
		goodsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.next(activity, QxyGoodsActivity.class);
			}
		});
		
		designView.setImageResource(R.drawable.icon_1);
		designView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.next(activity, DesignActivity.class);

			}
		});

		decorationView.setImageResource(R.drawable.icon_2);
		decorationView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.next(activity, DecorationActivity.class);

			}
		});

		// All six icons share one wrap-content params object before the menu places them.
		FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		notOpenView.setLayoutParams(tvParams);
		housekeeperView.setLayoutParams(tvParams);
		monitoringView.setLayoutParams(tvParams);
		goodsView.setLayoutParams(tvParams);
		designView.setLayoutParams(tvParams);
		decorationView.setLayoutParams(tvParams);

		// Set up the menu and add items
		FloatingActionMenu circleMenu = new FloatingActionMenu.Builder(activity)
				.setStartAngle(30).setEndAngle(390) // A whole circle!
				.setRadius(
						getResources().getDimensionPixelSize(
								R.dimen.radius_large)).addSubActionView(notOpenView)
				.addSubActionView(housekeeperView).addSubActionView(monitoringView)
				.addSubActionView(goodsView).addSubActionView(designView)
				.addSubActionView(decorationView).attachTo(centerAction).build();

		// Set the menu state change listener

        circleMenu
				.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {

					@Override
					public void onMenuOpened(FloatingActionMenu menu) {
					}

					// Each close of the menu starts InspectorActivity.
					@Override
					public void onMenuClosed(FloatingActionMenu menu) {
						ActivityUtil.next(activity, InspectorActivity.class);

					}
				});

		return mView;

	}



	/**
	 * Runs after onCreateView, so the injected views exist when initView and initViewPager use
	 * them. bitmapUtils must exist before the adapter calls display.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bitmapUtils = new BitmapUtils(activity);

		// 初始化shareSdk
		ShareSDK.initSDK(activity);

		initView();
		initViewPager();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	private void initView() {
		// 百度地图
		mLocationClient = new LocationClient(activity.getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps

		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(3);// 设置发起定位请求的间隔时间
		option.disableCache(false);// 不禁用缓存定位

		option.setPriority(2); // 设置定位的优先级
		mLocationClient.setLocOption(option);

		// start() runs the client and requestLocation() asks for a fix at once; results arrive in
		// MyLocationListener.
		mLocationClient.start();
		mLocationClient.requestLocation();

		title.setText(getString(R.string.main_home));
		// 设置城市的选择
		linear_city.setVisibility(View.VISIBLE);
		linear_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity, CityActivity.class);
				// onActivityResult does not check request code 1, so any OK result carrying a
				// "city" extra updates the label.
				startActivityForResult(intent, 1);

			}
		});

		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				SharePopupwindow sharePopWindow = new SharePopupwindow(activity);
				sharePopWindow.showPopupWindow(share);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result replaces the label, using the "city" extra. Other result codes leave
		// the text the location listener last set.
		if (resultCode == activity.RESULT_OK) {
			String uCity = data.getStringExtra("city");
			text_city.setText(uCity);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initViewPager() {
		// Without a connection the banner is never requested and the pager gets no adapter, and
		// this class never retries.
		if (!CommonUtil.checkNetState(activity)) {
			Toast.makeText(activity, "请检查网络是否已连接", Toast.LENGTH_SHORT).show();

		} else {
			RequestParams params = new RequestParams();
			JSONObject json = new JSONObject();
			try {
				// The service receives a single "json" parameter holding the text {"istop":"1"}.
				json.put("istop", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put("json", json.toString());
			HttpUtil.get(Constant.getAdvertisements(), params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								mShopList = BasicUtil.getShopList(new String(
										responseBody));
								// If parsing fails, or getResult() returns null so that size()
								// throws, the catch below shows the load-failure toast and no
								// banner is built.
								countum = mShopList.getResult().size();

								data();

							} catch (Exception e) {
								System.out.println(e);
								e.printStackTrace();
								Toast.makeText(activity, R.string.load_dialog_fwf,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

							Toast.makeText(activity, R.string.load_dialog_fwf,
									Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onFinish() {
							super.onFinish();
						}

					});
		}
	}

	protected void data() {

		// Copies each result's picture path, so 3 results fill img[0..2].
		img = new String[countum];
		for (int i = 0; i < img.length; i++) {

			String pic = mShopList.getResult().get(i).getBj_st_picurl();
			img[i] = pic;

		}

		mImageViews = new ArrayList<ImageView>();

		for (int i = 0; i < countum; i++) {
			ImageView imageView = new ImageView(activity);
			mImageViews.add(imageView);
		}
		// The adapter is set only after img and mImageViews are filled, so every position the
		// pager asks for exists in both.
		viewPager.setAdapter(new MyAdapter());

		viewPager.setIntervalTime(3000);
		// 设置自动滚动的时长系数
		viewPager.setAutoScrollDurationFactor(8.0);
		// 设置手动滚动的时长系数
		viewPager.setSwipeScrollDurationFactor(1.0);

	}

	private class MyAdapter extends AutoSlideViewPageAdapter {

		@Override
		public int getPageCount() {
			// Returns 0 until data() has run, so the pager shows no pages before the response
			// arrives.
			return mImageViews == null ? 0 : mImageViews.size();
		}

		@Override
		public CharSequence getCurrentPageTitle(int position) {
			return null;
		}

		@Override
		public View instantiatePageItem(final int position) {
			ImageView imageView = new ImageView(activity);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setTag(mShopList.getResult().get(position)
					.getBj_st_clickurl());

			bitmapUtils.display(imageView, Constant.ip + img[position]);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String url = (String) v.getTag();

					JSONObject object;
					try {
						// The tag must be JSON with tag, url and name keys. Tag "1" opens url
						// through ACTION_VIEW, tag "2" opens ComOfGoodsActivity with url as the
						// id, and any other value does nothing. For example,
						// {"tag":"2","url":"15","name":"Sofa"} opens the goods screen with id
						// "15".
						object = new JSONObject(url);
						String tag = object.getString("tag");
						String url1 = object.getString("url");
						String name = object.getString("name");
						if (tag.equals("1")) {
							Uri uri = Uri.parse(url1);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);

						} else if (tag.equals("2")) {
							Intent t = new Intent(activity,
									ComOfGoodsActivity.class);
							t.putExtra("id", url1);
							t.putExtra("name", name);
							startActivity(t);
						}



					} catch (JSONException e) {
						// Malformed JSON or a missing key is only logged, and no screen opens.
						e.printStackTrace();
					}catch (Exception e) {

						// Any other exception, such as no activity handling the ACTION_VIEW uri,
						// falls back to opening InspectorActivity.
						Intent t = new Intent(activity, InspectorActivity.class);
						startActivity(t);

					}

				}
			});
			return imageView;
		}
	}

	/**
	 * 接收异步返回的定位结果
	 * */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// StringBuffer.append turns a null city into the text "null", which is why the
				// check below compares against that string.
				StringBuffer sb = new StringBuffer(128);
				sb.append(location.getCity());
				loc = sb.toString().trim();
				// Stored app-wide before the check, so MyApplication.city can also hold "null".
				MyApplication.city = loc;// 城市

				if (!loc.equals("null")) {
					text_city.setText(loc);
				} else {
					text_city.setText("");
				}

			} else {
				text_city.setText("无法定位");
			}
		}

		public void onReceivePoi(BDLocation poi) {
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// 停止轮播
		viewPager.stopSlide();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 开启轮播
		viewPager.startSlide();
	}

	@Override
	public void onDestroy() {
		// Location is stopped before the superclass teardown, and ShareSDK is stopped afterwards
		// with the same stored activity.
		stopListener();
		super.onDestroy();

		ShareSDK.stopSDK(activity);
	}

	public void stopListener() {
		// Only a client that has started is stopped and cleared; one that never started keeps its
		// reference.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

}
