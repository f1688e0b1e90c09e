/*
 * Shows one service provider's profile from an IService passed in the launching Intent: avatar, a
 * name/sex/age line, an order count, a rating and two tabs (past cases, user reviews) hosted as
 * fragments in fore_workercontent. onCreate must read service before calling setSubFragment(0),
 * because both tab fragments are constructed with it. The order button opens one of three order
 * screens chosen by the "type" extra and passes along name, service id, price and type. Tab
 * switching resets both labels, hides existing fragments, creates the chosen one the first time,
 * adds it once and shows it.
 */
package com.dorsario.wyyf.fragment.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.fragment.PastcaseFragment;
import com.dorsario.wyyf.fragment.fragment.UserReviewsFragment;
import com.dorsario.wyyf.model.IService;
import com.dorsario.wyyf.utils.AsyncBitmapLoader;
import com.dorsario.wyyf.utils.ImageUtil;
import com.dorsario.wyyf.view.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 服务详细
 */
@ContentView(R.layout.activity_worker)
public class WorkerActivity extends FragmentActivity {
	@ViewInject(R.id.fore_txt_pastcase)
	private TextView txt_pastcase;
	@ViewInject(R.id.fore_txt_userreviews)
	private TextView txt_userreviews;
	/** 图片 */
	@ViewInject(R.id.fore_roundimg)
	private RoundImageView fore_roundimg;
	/** 姓名，年龄 */
	@ViewInject(R.id.fore_desc)
	private TextView fore_desc;
	/** 订单上数量 */
	@ViewInject(R.id.fore_alternative)
	private TextView fore_alternative;
	/** 评分 */
	@ViewInject(R.id.fore_ratingbar)
	private RatingBar fore_ratingbar;
	/** 历史案例fragment */
	private Fragment pastcaseFragment;
	/** 用户评价fragment */
	private Fragment userReviewsFragment;
	/** 返回 按钮 */
	@ViewInject(R.id.go_back)
	private ImageView go_back;
	/** 标题 */
	@ViewInject(R.id.title)
	private TextView title;
	/** 立即预约按钮 */
	@ViewInject(R.id.order)
	private TextView order;

	/**
	 * Set once in onCreate from the "data" bundle; the header fields, both tab fragments and the
	 * order button all read it.
	 */
	private IService service;
	AsyncBitmapLoader asyncBitmapLoader;
	private String name;
	private String type;
	private String sex;

	@OnClick(R.id.go_back)
	public void goBack(View view) {
		finish();
	}

	/**
	 * 点击历史案例
	 * @param view
	 */
	@OnClick(R.id.fore_txt_pastcase)
	public void onClikPastcase(View view) {
		setSubFragment(0);
	}

	/**
	 * 点击用户评价
	 * @param view
	 */
	@OnClick(R.id.fore_txt_userreviews)
	public void onClikUserReviews(View view) {
		setSubFragment(1);

	}

	/**
	 * Loads asynchronously. A non-null bitmap is shown with corners rounded by 50, and a null
	 * bitmap falls back to R.drawable.icon. An exception while rounding is only printed, leaving
	 * the view unchanged.
	 */
	private void img(final ImageView view, String url) {
		asyncBitmapLoader.loadBitmap(view, url, new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void onSuccess(Object object, Bitmap bitmap) {
				if (bitmap != null) {
					try {
						Bitmap roundBitmap = ImageUtil.toRoundCorner(bitmap, 50);
						view.setImageBitmap(roundBitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					view.setImageResource(R.drawable.icon);
				}
			}
		});
	}

	/**
	 * 立即预约，根据类型打开不同的订单页面
	 * @param view
	 */
	@OnClick(R.id.order)
	public void onClickOrder(View view) {
		// Requires the "type" extra, since a null type throws NullPointerException here. "5" opens
		// Order2Activity, "8" opens Order4Activity and any other value opens OrderActivity, each
		// with the same four extras.
		if (type.equals("5")) {
			Intent addIntent = new Intent(WorkerActivity.this, Order2Activity.class);
			addIntent.putExtra("name", name);
			addIntent.putExtra("id", service.getServiceId());
			addIntent.putExtra("price", service.getBa_st_price());
			addIntent.putExtra("type", type);
			startActivity(addIntent);
		} else if (type.equals("8")) {
			Intent addIntent = new Intent(WorkerActivity.this, Order4Activity.class);
			addIntent.putExtra("name", name);
			addIntent.putExtra("id", service.getServiceId());
			addIntent.putExtra("price", service.getBa_st_price());
			addIntent.putExtra("type", type);
			startActivity(addIntent);
		} else {
			Intent addIntent = new Intent(WorkerActivity.this, OrderActivity.class);
			addIntent.putExtra("name", name);
			addIntent.putExtra("id", service.getServiceId());
			addIntent.putExtra("price", service.getBa_st_price());
			addIntent.putExtra("type", type);
			startActivity(addIntent);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No fragments are restored from saved state: setSubFragment builds them with the service.
		super.onCreate(null);
		// Applies the @ContentView layout and binds the views and @OnClick methods, so it must
		// precede every view access below.
		ViewUtils.inject(this);
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(this);
		title.setText(getIntent().getStringExtra("title"));
		go_back.setVisibility(View.VISIBLE);
		order.setVisibility(View.VISIBLE);
		// Requires the Intent to carry a Bundle "data" holding a Serializable IService under
		// "data"; if either is absent this line throws NullPointerException.
		service = (IService) (getIntent().getExtras().getBundle("data")
				.getSerializable("data"));
		name = getIntent().getStringExtra("name");
		type = getIntent().getStringExtra("type");
		// Runs only after service is assigned, because the first tab fragment is built from it.
		setSubFragment(0);
		img(fore_roundimg, "http://www.server.example/" + service.getHeadPath());
		try {
			// A null sex is caught and gives an empty string; "1" gives 男 and every other value 女.
			if (service.getSex().equals("1")) {
				sex = "男";
			} else {
				sex = "女";
			}
		} catch (Exception e) {
			System.out.println(e);
			sex = "";
		}

		// Builds one of four texts; a name equal to the literal string "null" is left out. For
		// example, name N, sex "1" and age 30 give "N    男    30", while the same values with no
		// age give "N    男".
		if (service.getAge() != null) {
			if (!service.getName().equals("null")) {
				fore_desc.setText(service.getName() + "    " + sex + "    "
						+ service.getAge());
			} else {
				fore_desc.setText(sex + "    " + service.getAge());
			}
		} else {
			if (!service.getName().equals("null")) {
				fore_desc.setText(service.getName() + "    " + sex);
			} else {
				fore_desc.setText(sex);
			}
		}

		fore_alternative.setText(service.getOrderSum());
		// Defaults to 1 star: a level of "4" gives 4, but null or "4.5" makes parseInt throw, and
		// the default stays.
		int rating = 1;
		try {
			rating = Integer.parseInt(service.getLevel());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		fore_ratingbar.setRating(rating);
	}

	private void setSubFragment(int index) {
		// Both labels go back to transparent with white text before the chosen one is highlighted,
		// so only one stays highlighted.
		clearSelection();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		hideSubFragment(transaction);
		if (index == 0) {
			txt_pastcase.setBackgroundColor(Color.WHITE);
			txt_pastcase.setTextColor(getResources().getColor(
					R.color.title_bg));
			// The service is passed only at creation; later selections reuse the same instance.
			pastcaseFragment = pastcaseFragment == null ? new PastcaseFragment(
					service) : pastcaseFragment;
			if (!pastcaseFragment.isAdded()) {
				transaction.add(R.id.fore_workercontent, pastcaseFragment);
			}
			transaction.show(pastcaseFragment);
			transaction.commit();
		} else if (1 == index) {
			txt_userreviews.setBackgroundColor(Color.WHITE);
			txt_userreviews.setTextColor(getResources().getColor(
					R.color.title_bg));
			userReviewsFragment = userReviewsFragment == null ? new UserReviewsFragment(
					service) : userReviewsFragment;
			if (!userReviewsFragment.isAdded()) {
				// Added only on first selection, since adding an already-added fragment throws
				// IllegalStateException.
				transaction
						.add(R.id.fore_workercontent, userReviewsFragment);
			}
			transaction.show(userReviewsFragment);
			transaction.commit();
		}

	}

	private void hideSubFragment(FragmentTransaction transaction) {
		if (pastcaseFragment != null) {
			transaction.hide(pastcaseFragment);
		}
		if (userReviewsFragment != null) {
			transaction.hide(userReviewsFragment);
		}
	}

	private void clearSelection() {
		txt_pastcase.setBackgroundColor(Color.TRANSPARENT);
		txt_pastcase.setTextColor(Color.WHITE);
		txt_userreviews.setBackgroundColor(Color.TRANSPARENT);
		txt_userreviews.setTextColor(Color.WHITE);
	}
}
