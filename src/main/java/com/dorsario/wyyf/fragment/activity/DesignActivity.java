/*
 * Design screen with two tabs that places a civilian fragment or a personality fragment in
 * R.id.des_content. A tab switch calls setSubFragment to hide both children and show the chosen
 * one, and setmTabline to slide the underline by half the screen width, then swaps the label
 * colours. initData sizes the underline and selects the first tab. onCreate then publishes the
 * instance in a static field, so other code can call the public tab methods.
 */
package com.dorsario.wyyf.fragment.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.fragment.CivilianFragment;
import com.dorsario.wyyf.fragment.fragment.PersonalityFragment;
import com.dorsario.wyyf.popupwindow.SharePopupwindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/*************************************************************************
 * 装饰设计
 *************************************************************************/

@ContentView(R.layout.activity_design)
public class DesignActivity extends FragmentActivity {

	/**
	 * Assigned at the end of onCreate, so it refers to the most recently created instance.
	 */
	public static DesignActivity mInstens;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.go_back)
	private ImageView go_back;
	@ViewInject(R.id.share)
	private ImageView share;
	/**
	 * The left tab label, coloured title_bg while it is selected and black otherwise.
	 */
	@ViewInject(R.id.des_civilian)
	private TextView des_civilian;
	@ViewInject(R.id.des_personality)
	private TextView des_personality;
	@ViewInject(R.id.des_tabline)
	private View des_tabline;
	//底部线条宽度
	private int mScreen_2;
	/**
	 * Tab children are created lazily and reused across switches.
	 */
	private Fragment civilianFragment;
	private Fragment personalityFragment;
	
	@OnClick({ R.id.des_civilian })
	public void civilian(View view) {
		setSubFragment(0);
		setmTabline(0);
		des_civilian.setTextColor(getResources().getColor(R.color.title_bg));
		des_personality.setTextColor(getResources().getColor(R.color.black));
	}

	@OnClick({ R.id.des_personality })
	public void personality(View view) {
		setSubFragment(1);
		setmTabline(1);
		des_civilian.setTextColor(getResources().getColor(R.color.black));
		des_personality.setTextColor(getResources().getColor(R.color.title_bg));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No fragments are restored from saved state: setSubFragment adds the only tab fragments.
		super.onCreate(null);
		ViewUtils.inject(this);
		initData();
		// Set after initData, so the views are injected and the underline width is computed before
		// anyone can reach the instance.
		mInstens = this;
	}

	/*************************************************************************
	 * 初始化数据
	 *************************************************************************/
	private void initData() {
		// Both the back and share icons are made visible here, and share opens a popup anchored to
		// itself.
		title.setText(R.string.home_design);
		go_back.setVisibility(View.VISIBLE);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharePopupwindow sharePopWindow = new SharePopupwindow(
						DesignActivity.this);
				sharePopWindow.showPopupWindow(share);
			}
		});
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// Half the screen width, one slot per tab; a 720 px screen gives a 360 px underline.
		mScreen_2 = outMetrics.widthPixels / 2;
		ViewGroup.LayoutParams lp = des_tabline.getLayoutParams();
		lp.width = mScreen_2;
		des_tabline.setLayoutParams(lp);
		// The first tab is the default, and its text colours are set to match.
		setSubFragment(0);
		setmTabline(0);
		des_civilian.setTextColor(getResources().getColor(R.color.title_bg));
		des_personality.setTextColor(getResources().getColor(R.color.black));
	}

	@OnClick({ R.id.go_back })
	public void goback(View view) {
		finish();
	}

	/*************************************************************************
	 * 运动的tabline
	 *************************************************************************/
	public void setmTabline(int index) {
		// The cast needs the underline's parent to be a LinearLayout; with any other parent it
		// throws ClassCastException.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) des_tabline.getLayoutParams();
		// Index 0 puts the underline at margin 0 and index 1 shifts it by half the width, for
		// example 360 px.
		lp.leftMargin = mScreen_2 * index;
		des_tabline.setLayoutParams(lp);
	}
	
	/*************************************************************************
	 * 设置fragment
	 *************************************************************************/
	public void setSubFragment(int index) {
		// Both children are hidden first, so the commit leaves only the chosen one visible.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		hideSubFragment(transaction);
		if (index == 0) {
			civilianFragment = civilianFragment == null ? new CivilianFragment() : civilianFragment;
			// A fragment is added only once; adding it again would throw IllegalStateException.
			if (!civilianFragment.isAdded()) {
				transaction.add(R.id.des_content, civilianFragment);
			}
			transaction.show(civilianFragment);
			// The commit is asynchronous. Any index other than 0 or 1 builds a transaction that is
			// never committed.
			transaction.commit();
		} else if (1 == index) {
			personalityFragment = personalityFragment == null ? new PersonalityFragment() : personalityFragment;
			if (!personalityFragment.isAdded()) {
				transaction.add(R.id.des_content, personalityFragment);
			}
			transaction.show(personalityFragment);
			transaction.commit();
		}
	}

	/**
	 * Children that have not been created yet are null and are skipped.
	 */
	private void hideSubFragment(FragmentTransaction transaction) {
		if (civilianFragment != null) {
			transaction.hide(civilianFragment);
		}
		if (personalityFragment != null) {
			transaction.hide(personalityFragment);
		}
	}
}
