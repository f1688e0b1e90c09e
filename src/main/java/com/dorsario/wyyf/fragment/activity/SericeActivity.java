/*
 * Shows five service tabs, each backed by a fragment placed in serice_content, with a row of text
 * labels and a sliding underline. Every label's click handler does three things: it calls
 * setSubFragment with its index from 0 to 4, moves the underline with setmTabline, and recolors
 * the labels so only the chosen one uses title_bg. setSubFragment creates each fragment the first
 * time it is needed and adds it once. Each later switch hides all existing tab fragments and shows
 * the chosen one in a single transaction, so the fragment fields are state kept across clicks.
 * mScreen_5, computed once in initData, is both the underline's width and the step it moves by.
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
import com.dorsario.wyyf.fragment.fragment.DesignerFragment;
import com.dorsario.wyyf.fragment.fragment.DetectionFragment;
import com.dorsario.wyyf.fragment.fragment.DivisionFragment;
import com.dorsario.wyyf.fragment.fragment.ForemanFragment;
import com.dorsario.wyyf.fragment.fragment.MasterFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 服务详细
 */
@SuppressWarnings("deprecation")
@ContentView(R.layout.activity_serice)
public class SericeActivity extends FragmentActivity {
	/** 每个条目的宽度 */
	private int mScreen_5;
	/** 选项卡下方的滑动指示条 */
	@ViewInject(R.id.serice_tabline)
	private View serice_tabline;
	/**
	 * Tab labels; after any handler runs exactly one of these five is colored title_bg and the
	 * other four black.
	 */
	@ViewInject(R.id.serice_design)
	private TextView design;
	@ViewInject(R.id.serice_renovation)
	private TextView renovation;
	@ViewInject(R.id.serice_supervisor)
	private TextView supervisor;
	@ViewInject(R.id.serice_testing)
	private TextView testing;
	@ViewInject(R.id.serice_inspector)
	private TextView inspector;

	/** 各选项卡对应的fragment */
	private Fragment masterFragment;
	/**
	 * Each stays null until its tab is first selected, which is why hideSubFragment checks for
	 * null.
	 */
	private Fragment designerFragment;
	private Fragment divisionFragment;
	private Fragment detectionFragment;
	private Fragment foremanFragment;
	/** 返回 按钮 */
	@ViewInject(R.id.go_back)
	private ImageView go_back;
	/** 标题 */
	@ViewInject(R.id.title)
	private TextView title;

	protected void onCreate(Bundle savedInstanceState) {
		// No fragments are restored from saved state: setSubFragment adds the only tab fragments.
		super.onCreate(null);
		// No setContentView call appears here; this xUtils call applies the @ContentView layout,
		// binds the @ViewInject fields and wires the @OnClick methods, so it must run before
		// initData touches any view.
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		title.setText(R.string.mine_serice);
		go_back.setVisibility(View.VISIBLE);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);// 在这里直接获得屏幕的宽高
		// Integer division: a 1080 px wide screen gives 216 px per tab, while 1082 px also gives
		// 216 and leaves 2 px past the last tab.
		mScreen_5 = outMetrics.widthPixels / 5;// 获取宽度
		ViewGroup.LayoutParams lp = serice_tabline.getLayoutParams();
		lp.width = mScreen_5;
		serice_tabline.setLayoutParams(lp);
		// Opens on tab 0 with the underline at the far left, matching the label colors set just
		// after.
		setSubFragment(0);
		setmTabline(0);
		design.setTextColor(getResources().getColor(R.color.title_bg));
		renovation.setTextColor(getResources().getColor(R.color.black));
		supervisor.setTextColor(getResources().getColor(R.color.black));
		testing.setTextColor(getResources().getColor(R.color.black));
		inspector.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * <p>
	 * Description:设计
	 * @param view
	 */
	@OnClick(R.id.serice_design)
	public void design(View view) {
		// Index order shared by all handlers, setSubFragment and setmTabline: 0 design, 1
		// renovation, 2 supervisor, 3 testing, 4 inspector.
		setSubFragment(0);
		setmTabline(0);
		inspector.setTextColor(getResources().getColor(R.color.black));
		design.setTextColor(getResources().getColor(R.color.title_bg));
		renovation.setTextColor(getResources().getColor(R.color.black));
		supervisor.setTextColor(getResources().getColor(R.color.black));
		testing.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * <p>
	 * Description:装修
	 * @param view
	 */
	@OnClick(R.id.serice_renovation)
	public void renovation(View view) {
		setSubFragment(1);
		setmTabline(1);
		inspector.setTextColor(getResources().getColor(R.color.black));
		design.setTextColor(getResources().getColor(R.color.black));
		renovation.setTextColor(getResources().getColor(R.color.title_bg));
		supervisor.setTextColor(getResources().getColor(R.color.black));
		testing.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * <p>
	 * Description:监理
	 * @param view
	 */
	@OnClick(R.id.serice_supervisor)
	public void supervisor(View view) {
		setSubFragment(2);
		setmTabline(2);
		inspector.setTextColor(getResources().getColor(R.color.black));
		design.setTextColor(getResources().getColor(R.color.black));
		renovation.setTextColor(getResources().getColor(R.color.black));
		supervisor.setTextColor(getResources().getColor(R.color.title_bg));
		testing.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * <p>
	 * Description:检测
	 * @param view
	 */
	@OnClick(R.id.serice_testing)
	public void testing(View view) {
		setSubFragment(3);
		setmTabline(3);
		inspector.setTextColor(getResources().getColor(R.color.black));
		design.setTextColor(getResources().getColor(R.color.black));
		renovation.setTextColor(getResources().getColor(R.color.black));
		supervisor.setTextColor(getResources().getColor(R.color.black));
		testing.setTextColor(getResources().getColor(R.color.title_bg));
	}

	/**
	 * <p>
	 * Description:工长
	 * @param view
	 */
	@OnClick(R.id.serice_inspector)
	public void inspector(View view) {
		setSubFragment(4);
		setmTabline(4);
		inspector.setTextColor(getResources().getColor(R.color.title_bg));
		design.setTextColor(getResources().getColor(R.color.black));
		renovation.setTextColor(getResources().getColor(R.color.black));
		supervisor.setTextColor(getResources().getColor(R.color.black));
		testing.setTextColor(getResources().getColor(R.color.black));

	}

	private void setmTabline(int i) {
		// The cast requires the underline's parent to be a LinearLayout; any other parent type
		// throws ClassCastException.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) serice_tabline.getLayoutParams();
		// Slides the underline under tab i, e.g. tab 3 on a 1080 px screen gives a left margin of
		// 3 × 216 = 648 px.
		lp.leftMargin = mScreen_5 * i;
		serice_tabline.setLayoutParams(lp);
	}

	private void setSubFragment(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Hiding every existing fragment first and then showing one in the same transaction leaves
		// exactly the chosen fragment visible.
		hideSubFragment(transaction);
		switch (index) {
		case 0:
			masterFragment = masterFragment == null ? new MasterFragment()
					: masterFragment;
			// Adding an instance that is already added throws IllegalStateException, so a fragment
			// is added only on its first selection and merely shown afterwards.
			if (!masterFragment.isAdded()) {
				transaction.add(R.id.serice_content, masterFragment);
			}
			transaction.show(masterFragment);
			transaction.commit();
			break;
		case 1:
			designerFragment = designerFragment == null ? new DesignerFragment()
					: designerFragment;
			if (!designerFragment.isAdded()) {
				transaction.add(R.id.serice_content, designerFragment);
			}
			transaction.show(designerFragment);
			transaction.commit();
			break;
		case 2:
			divisionFragment = divisionFragment == null ? new DivisionFragment()
					: divisionFragment;
			if (!divisionFragment.isAdded()) {
				transaction.add(R.id.serice_content, divisionFragment);
			}
			transaction.show(divisionFragment);
			transaction.commit();
			break;
		case 3:
			detectionFragment = detectionFragment == null ? new DetectionFragment()
					: detectionFragment;
			if (!detectionFragment.isAdded()) {
				transaction.add(R.id.serice_content, detectionFragment);
			}
			transaction.show(detectionFragment);
			transaction.commit();
			break;
		case 4:
			foremanFragment = foremanFragment == null ? new ForemanFragment()
					: foremanFragment;
			if (!foremanFragment.isAdded()) {
				transaction.add(R.id.serice_content, foremanFragment);
			}
			transaction.show(foremanFragment);
			transaction.commit();
			break;
		// For an index outside 0–4 nothing is committed, so the hides queued above never take
		// effect and the screen stays as it was.
		default:
			break;
		}

	}

	/**
	 * Only fragments created so far can be hidden; the rest are still null.
	 */
	private void hideSubFragment(FragmentTransaction transaction) {
		if (foremanFragment != null) {
			transaction.hide(foremanFragment);
		}
		if (masterFragment != null) {
			transaction.hide(masterFragment);
		}
		if (designerFragment != null) {
			transaction.hide(designerFragment);
		}
		if (divisionFragment != null) {
			transaction.hide(divisionFragment);
		}
		if (detectionFragment != null) {
			transaction.hide(detectionFragment);
		}
	}

	/**
	 * <p>
	 * Description:返回
	 * @param view
	 */
	@OnClick(R.id.go_back)
	public void goback(View view) {
		finish();
	}
}
