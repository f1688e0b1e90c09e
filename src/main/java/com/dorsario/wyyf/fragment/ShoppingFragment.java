/*
 * Hosts the cart screen, which has two tabs: an unpaid cart and a paid list, both shown in
 * R.id.cart_content. Each tab switch does three things: setSubFragment hides both children and
 * shows the chosen one, setmTabline slides the underline by half the screen width, and the two tab
 * labels swap colours. initData runs from onCreateView and needs the activity saved in onAttach,
 * which the framework calls first. It also puts setEditHandler into the application's handler map
 * so other code can switch the edit label between its two texts.
 */
package com.dorsario.wyyf.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.fragment.NoPayCartFrament;
import com.dorsario.wyyf.fragment.fragment.PayListFrament;
import com.dorsario.wyyf.utils.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ShoppingFragment extends Fragment {

	/**
	 * Key under which setEditHandler is stored in the application's handler map.
	 */
	public final static String TAG = "ShoppingFragment";
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.cart_notpaid)
	private TextView cart_notpaid;
	@ViewInject(R.id.cart_paid)
	private TextView cart_paid;
	@ViewInject(R.id.cart_tabline)
	private View cart_tabline;
	@ViewInject(R.id.edit)
	private TextView edit;
	//底部线条宽度
	private int mScreen_2;
	/**
	 * The two tab children are created on first use and then kept, so later tab switches only hide
	 * and show them instead of rebuilding them.
	 */
	private Fragment notpaidFragment;
	private Fragment paidFragment;
	/**
	 * Saved in onAttach; initData reads it for the application, the window metrics and the
	 * broadcast, so initData must not run before attachment.
	 */
	private Activity activity;
	private MyApplication app;
	
	/**
	 * Selects the unpaid tab; it takes the same steps initData uses for the initial state.
	 */
	@OnClick({ R.id.cart_notpaid })
	public void notpaid(View view) {
		setSubFragment(0);
		setmTabline(0);
		cart_notpaid.setTextColor(getResources().getColor(R.color.title_bg));
		cart_paid.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * Selects the paid tab, mirroring notpaid with index 1 and the colours swapped.
	 */
	@OnClick({ R.id.cart_paid })
	public void paid(View view) {
		setSubFragment(1);
		setmTabline(1);
		cart_notpaid.setTextColor(getResources().getColor(R.color.black));
		cart_paid.setTextColor(getResources().getColor(R.color.title_bg));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_shoppingcart, container, false);
		ViewUtils.inject(this, mView);
		initData();
		return mView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only this view's handler is removed, not one a newer cart tab has put under TAG.
		app.getHandlers().values().remove(setEditHandler);
	}

	/*************************************************************************
	 * handler动态编辑
	 *************************************************************************/
	@SuppressLint("HandlerLeak")
	private Handler setEditHandler = new Handler(){  
        // The Handler was made by a field initializer, so it is bound to the looper of the thread
        // that built the fragment; messages sent through the map run here.
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            // A what of 0 sets the label to "编辑"; any other value sets it to "完成".
            if (msg.what == 0){
            	edit.setText("编辑");
            } else{
            	edit.setText("完成");
            }
        }  
    };
	
    /*************************************************************************
	 * 初始化数据
	 *************************************************************************/
	private void initData() {
		title.setText(getString(R.string.main_shopping));
		edit.setVisibility(View.VISIBLE);
		edit.setText(getString(R.string.bianji));
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The broadcast has an action and no extras; only receivers registered for
				// "com.WYYF.EDIT" react, and the label text itself changes only through
				// setEditHandler.
				Intent mIntent = new Intent("com.WYYF.EDIT");
				activity.sendBroadcast(mIntent);
			}
		});
		/*************************************************************************
		 * handler动态编辑
		 *************************************************************************/
		app = (MyApplication) activity.getApplication();
		// Registered under TAG so other code can reach this handler through the application's map,
		// until onDestroyView takes it out.
		app.getHandlers().put(TAG, setEditHandler);
		
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// Half the screen width in pixels, because there are two tabs; on a 1080 px screen the
		// underline is 540 px wide.
		mScreen_2 = outMetrics.widthPixels / 2;
		ViewGroup.LayoutParams lp = cart_tabline.getLayoutParams();
		lp.width = mScreen_2;
		cart_tabline.setLayoutParams(lp);
		// The unpaid tab is selected by default, so its child fragment is added the first time the
		// view is created.
		setSubFragment(0);
		setmTabline(0);
		cart_notpaid.setTextColor(getResources().getColor(R.color.title_bg));
		cart_paid.setTextColor(getResources().getColor(R.color.black));
	}

	
	/*************************************************************************
	 * 运动的tabline
	 *************************************************************************/
	private void setmTabline(int index) {
		// The cast requires the underline's parent to be a LinearLayout; with any other parent it
		// throws ClassCastException.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cart_tabline.getLayoutParams();
		// The left margin is the tab index times half the width: index 0 gives 0 and index 1 gives
		// 540 on a 1080 px screen.
		lp.leftMargin = mScreen_2 * index;
		cart_tabline.setLayoutParams(lp);
	}

	/*************************************************************************
	 * 设置fragment
	 *************************************************************************/
	private void setSubFragment(int index) {
		// The children go into the hosting activity's fragment manager, so R.id.cart_content must
		// be present in the view hierarchy when this transaction runs.
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		// Both existing children are hidden first, so after the commit only the selected one is
		// visible.
		hideSubFragment(transaction);
		if (index == 0) {
			// The edit button is shown only on the unpaid tab and is set to GONE on the paid tab.
			edit.setVisibility(View.VISIBLE);
			notpaidFragment = notpaidFragment == null ? new NoPayCartFrament() : notpaidFragment;
			// A fragment is added only once; adding an already added fragment again would throw
			// IllegalStateException.
			if (!notpaidFragment.isAdded()) {
				transaction.add(R.id.cart_content, notpaidFragment);
			}
			transaction.show(notpaidFragment);
			// commit is asynchronous. An index other than 0 or 1 leaves the transaction
			// uncommitted, so nothing changes.
			transaction.commit();
		} else if (1 == index) {
			edit.setVisibility(View.GONE);
			paidFragment = paidFragment == null ? new PayListFrament() : paidFragment;
			if (!paidFragment.isAdded()) {
				transaction.add(R.id.cart_content, paidFragment);
			}
			transaction.show(paidFragment);
			transaction.commit();
		}
	}

	/**
	 * Children that have not been created yet are null and are skipped.
	 */
	private void hideSubFragment(FragmentTransaction transaction) {
		if (notpaidFragment != null) {
			transaction.hide(notpaidFragment);
		}
		if (paidFragment != null) {
			transaction.hide(paidFragment);
		}
	}
}
