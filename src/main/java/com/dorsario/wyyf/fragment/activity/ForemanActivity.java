/*
 * Shows a foreman's profile from an IService passed in the launching intent, with a header, a
 * rating and three tabs for team, past cases and user reviews. onCreate reads the service first,
 * because setSubFragment builds each tab fragment with it and onClickOrder reads its id and price.
 * All tab clicks go through setSubFragment, which resets the three labels with clearSelection,
 * hides every created fragment and shows the chosen one. The avatar is fetched by
 * AsyncBitmapLoader and drawn with rounded corners through img.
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
import com.dorsario.wyyf.fragment.fragment.TeamFragment;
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
 * 工长个人信息
 */
@ContentView(R.layout.activity_foreman2)
public class ForemanActivity extends FragmentActivity {

	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.go_back)
	private ImageView go_back;

	@ViewInject(R.id.order)
	private TextView order;

	/**
	 * 团队
	 */
	@ViewInject(R.id.fore_txt_team)
	private TextView txt_team;

	@ViewInject(R.id.fore_txt_pastcase)
	private TextView txt_pastcase;

	@ViewInject(R.id.fore_txt_userreviews)
	private TextView txt_userreviews;

	@ViewInject(R.id.fore_roundimg)
	private RoundImageView fore_roundimg;

	@ViewInject(R.id.fore_desc)
	private TextView fore_desc;

	@ViewInject(R.id.fore_alternative)
	private TextView fore_alternative;

	@ViewInject(R.id.fore_ratingbar)
	private RatingBar fore_ratingbar;

	/**
	 * Tab fragments, each created on the first visit to its tab and afterwards only hidden and
	 * shown.
	 */
	private Fragment teamFragment;
	private Fragment pastcaseFragment;
	private Fragment userReviewsFragment;

	/**
	 * Profile data read from the intent in onCreate; every tab fragment and the order button
	 * depend on it.
	 */
	private IService service;

	AsyncBitmapLoader asyncBitmapLoader;

	private String sex;

	/**
	 * Opens the booking screen with the service's id and price and a fixed type of "7". It relies
	 * on service having been set in onCreate.
	 */
	@OnClick(R.id.order)
	public void onClickOrder(View view) {
		Intent intent = new Intent(this, Order3Activity.class);
		intent.putExtra("name", "预约工长");
		intent.putExtra("id", service.getServiceId());
		intent.putExtra("price", service.getBa_st_price());
		intent.putExtra("type", "7");
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No fragments are restored from saved state: setSubFragment builds them with the service.
		super.onCreate(null);
		ViewUtils.inject(this);
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(this);
		title.setText("工长个人信息");
		go_back.setVisibility(View.VISIBLE);
		order.setVisibility(View.VISIBLE);
		// The service is nested: a Bundle under the extra "data" holds the Serializable under its
		// own key "data".
		Bundle data = getIntent().getExtras().getBundle("data");
		service = (IService) data.getSerializable("data");

		// Runs only after service is read, since the team fragment is built with it.
		setSubFragment(0);

		img(fore_roundimg, "http://www.app-server.example/" + service.getHeadPath());
		// A sex of "1" shows 男 and any other value shows 女. If reading or comparing the value
		// throws, the label is left empty.
		try {
			if (service.getSex().equals("1")) {
				sex = "男";
			} else {
				sex = "女";
			}
		} catch (Exception e) {
			e.printStackTrace();
			sex = "";
		}

		// The description joins name, sex and age with four spaces. Age is left out when it is
		// null, and name is left out when it is the text "null". For example, name N, sex "1" and
		// age "40" give "N    男    40".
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

		fore_alternative.setText((service.getOrderSum()));

		// Defaults to 1 when the level is not an integer: "4" gives 4, while "abc" gives 1.
		int rating = 1;
		try {
			rating = Integer.parseInt(service.getLevel());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		fore_ratingbar.setRating(rating);
	}

	@OnClick(R.id.go_back)
	public void goBack(View view) {
		this.finish();
	}

	@OnClick(R.id.fore_txt_team)
	public void onClikTeam(View v) {
		setSubFragment(0);
	}

	@OnClick(R.id.fore_txt_pastcase)
	public void onClikPastcase(View v) {
		setSubFragment(1);
	}

	@OnClick(R.id.fore_txt_userreviews)
	public void onClikUserReviews(View v) {
		setSubFragment(2);
	}

	/**
	 * Loads url into view asynchronously. A bitmap is rounded with a radius of 50 before it is
	 * shown, and a null result shows the app icon instead. If rounding throws, the view is left as
	 * it was.
	 */
	private void img(final ImageView view, String url) {
		asyncBitmapLoader.loadBitmap(view, url, new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void onSuccess(Object obj, Bitmap bitmap) {
				if (bitmap != null) {
					try {
						Bitmap roundBitmap = ImageUtil.toRoundCorner(bitmap, 50.0F);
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
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示团队，1表示往期案例，2表示用户评价。
	 */
	private void setSubFragment(int index) {
		// clearSelection runs first, so only the chosen label ends up with a white background and
		// the title colour.
		clearSelection();
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		hideSubFragment(trx);

		if (index == 0) {
			txt_team.setBackgroundColor(Color.WHITE);
			txt_team.setTextColor(getResources().getColor(R.color.title_bg));
			if (teamFragment == null) {
				teamFragment = new TeamFragment(service);
			}
			// isAdded keeps the same fragment from being added to fore_content a second time when
			// its tab is revisited.
			if (!teamFragment.isAdded()) {
				trx.add(R.id.fore_content, teamFragment);
			}
			trx.show(teamFragment);
			trx.commit();
		} else if (1 == index) {
			txt_pastcase.setBackgroundColor(Color.WHITE);
			txt_pastcase.setTextColor(getResources().getColor(R.color.title_bg));
			if (pastcaseFragment == null) {
				pastcaseFragment = new PastcaseFragment(service);
			}
			if (!pastcaseFragment.isAdded()) {
				trx.add(R.id.fore_content, pastcaseFragment);
			}
			trx.show(pastcaseFragment);
			trx.commit();
		} else if (2 == index) {
			txt_userreviews.setBackgroundColor(Color.WHITE);
			txt_userreviews.setTextColor(getResources().getColor(R.color.title_bg));
			if (userReviewsFragment == null) {
				userReviewsFragment = new UserReviewsFragment(service);
			}
			if (!userReviewsFragment.isAdded()) {
				trx.add(R.id.fore_content, userReviewsFragment);
			}
			trx.show(userReviewsFragment);
			trx.commit();
		}
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideSubFragment(FragmentTransaction transaction) {
		if (teamFragment != null) {
			transaction.hide(teamFragment);
		}
		if (pastcaseFragment != null) {
			transaction.hide(pastcaseFragment);
		}
		if (userReviewsFragment != null) {
			transaction.hide(userReviewsFragment);
		}
	}

	/**
	 * Puts all three tab labels in the unselected look: a transparent background with white text.
	 */
	private void clearSelection() {
		txt_team.setBackgroundColor(Color.TRANSPARENT);
		txt_team.setTextColor(Color.WHITE);
		txt_pastcase.setBackgroundColor(Color.TRANSPARENT);
		txt_pastcase.setTextColor(Color.WHITE);
		txt_userreviews.setBackgroundColor(Color.TRANSPARENT);
		txt_userreviews.setTextColor(Color.WHITE);
	}
}
