/*
 * Shows a finance screen with two tabs, an order list and a payment record list, sharing one
 * content area. Clicking a tab label calls setSubFragment to swap the visible fragment and
 * setmTabline to slide an underline under that tab, then recolours both labels. initData does the
 * same for tab 0 after sizing the underline. The underline's width and its step per tab both come
 * from mScreen_2, so initData must run before any setmTabline call.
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
import com.dorsario.wyyf.fragment.fragment.MyorderFragment;
import com.dorsario.wyyf.fragment.fragment.PaymentreFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_finance)
public class FinanceActivity extends FragmentActivity {
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.go_back)
	private ImageView go_back;
	
	@ViewInject(R.id.finance_myorder)
	private TextView myorder;
	@ViewInject(R.id.finance_paymentrecord)
	private TextView paymentrecord;
	@ViewInject(R.id.finance_tabline)
	private View finance_tabline;
	
	/**
	 * Half the screen width in pixels, set once in initData. It is both the underline's width and
	 * its offset per tab index.
	 */
	private int mScreen_2;
	
	//标签fragment
	private Fragment myorderFragment;
	private Fragment paymentrecordFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No fragments are restored from saved state: setSubFragment adds the only tab fragments.
		super.onCreate(null);
		ViewUtils.inject(this);
		initData();
	}
	
	private void initData(){
		title.setText(R.string.mine_finance);
		go_back.setVisibility(View.VISIBLE);
		
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		
		// For example, a display 1080 px wide gives 540, so the underline covers exactly one of
		// the two tabs.
		mScreen_2 = outMetrics.widthPixels/2;
		ViewGroup.LayoutParams lp = finance_tabline.getLayoutParams();
		lp.width = mScreen_2;
		finance_tabline.setLayoutParams(lp);
		
		// Opens on the order tab, with the underline at the left edge.
		setSubFragment(0);
		setmTabline(0);
		myorder.setTextColor(getResources().getColor(R.color.title_bg));
		paymentrecord.setTextColor(getResources().getColor(R.color.black));
	}
	
	@OnClick(R.id.finance_myorder)
	public void myorder(View view){
		setSubFragment(0);
		setmTabline(0);
		myorder.setTextColor(getResources().getColor(R.color.title_bg));
		paymentrecord.setTextColor(getResources().getColor(R.color.black));
	}
	
	@OnClick(R.id.finance_paymentrecord)
	public void paymentrecord(View view){
		setSubFragment(1);
		setmTabline(1);
		myorder.setTextColor(getResources().getColor(R.color.black));
		paymentrecord.setTextColor(getResources().getColor(R.color.title_bg));
	}
	
	@OnClick(R.id.go_back)
	public void goback(View view){
		this.finish();
	}
	
	/**
	 * Moves the underline by setting its left margin to mScreen_2 times the tab index. With
	 * mScreen_2 = 540, tab 0 gives 0 and tab 1 gives 540. The cast requires the underline's layout
	 * params to be LinearLayout.LayoutParams.
	 */
	private void setmTabline(int i){
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) finance_tabline.getLayoutParams();
		lp.leftMargin = mScreen_2*i;
		finance_tabline.setLayoutParams(lp);
	}
	
	/**
	 * Each call builds one transaction that hides every fragment created so far, then creates the
	 * chosen one on first use, adds it to finance_content only once, and shows it. Fragments are
	 * kept and only hidden, so a tab keeps its state when revisited.
	 */
	private void setSubFragment(int index) {
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		hideSubFragment(trx);

		switch (index) {
		case 0:
			if (myorderFragment == null) {
				myorderFragment = new MyorderFragment();
			}
			if (!myorderFragment.isAdded()) {
				trx.add(R.id.finance_content, myorderFragment);
			}
			trx.show(myorderFragment);
			trx.commit();
			break;
			
		case 1:
			if (paymentrecordFragment == null) {
				paymentrecordFragment = new PaymentreFragment();
			}
			if (!paymentrecordFragment.isAdded()) {
				trx.add(R.id.finance_content, paymentrecordFragment);
			}
			trx.show(paymentrecordFragment);
			trx.commit();
			break;

		// Any other index commits nothing, so the hide calls queued above never take effect.
		default:
			break;
		}
	}

	/**
	 * Only fragments already created are hidden; a tab that was never opened is still null and is
	 * skipped.
	 */
	private void hideSubFragment(FragmentTransaction trx) {
		if (myorderFragment != null) {
			trx.hide(myorderFragment);
		}
		if (paymentrecordFragment != null) {
			trx.hide(paymentrecordFragment);
		}
	}
}
