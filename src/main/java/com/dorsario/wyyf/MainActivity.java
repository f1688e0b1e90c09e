/*
 * Bottom-tab host that keeps four fragments (home, mall, cart, mine) in R.id.content and shows one
 * at a time by hiding the others in a single transaction. Tab clicks bound through xUtils @OnClick
 * and BasicUtil's setContentSelection callback both go through setTabSelection. A Handler stored
 * in MyApplication's handler map under "cartNum" recomputes the cart badge from the application's
 * cart list whenever it receives message 0, so other code can refresh the badge through that key.
 * Two Back presses within two seconds end the app.
 */
package com.dorsario.wyyf;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.fragment.HomeFragment;
import com.dorsario.wyyf.fragment.MallFragment;
import com.dorsario.wyyf.fragment.MineFragment;
import com.dorsario.wyyf.fragment.ShoppingFragment;
import com.dorsario.wyyf.fragment.activity.zby.bean.CartItem;
import com.dorsario.wyyf.fragment.activity.zby.common.Global;
import com.dorsario.wyyf.fragment.activity.zby.utils.ExitActivityUtil;
import com.dorsario.wyyf.utils.BasicUtil;
import com.dorsario.wyyf.utils.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class MainActivity extends FragmentActivity implements BasicUtil.setOnChangeFragmentContent{

	private FragmentManager manager = null;
	private FragmentTransaction transaction = null;
	/**
	 * Each fragment is created on the first selection of its tab and kept for the activity's life,
	 * so a tab keeps its views while hidden.
	 */
	private HomeFragment homeFragment;
	private MallFragment mallFragment;
	private ShoppingFragment shoppingFragment;
	private MineFragment mineFragment;
	@OnClick(R.id.menu_home)
	public void home(View v){
		setTabSelection(0);
	}
	@OnClick(R.id.menu_mall)
	public void shop(View v){
		setTabSelection(1);
	}
	@OnClick(R.id.menu_shopping)
	public void cart(View v){
		setTabSelection(2);
	}
	@OnClick(R.id.menu_mine)
	public void mine(View v){
		setTabSelection(3);
	}
	@ViewInject(R.id.image_home)
	private ImageView homeImage;
	@ViewInject(R.id.image_mall)
	private ImageView shopImage;
	@ViewInject(R.id.image_shopping)
	private ImageView cartImage;
	@ViewInject(R.id.image_mine)
	private ImageView mineImage;
	@ViewInject(R.id.text_home)
	private TextView homeText;
	@ViewInject(R.id.text_mall)
	private TextView shopText;
	@ViewInject(R.id.text_shopping)
	private TextView cartText;
	@ViewInject(R.id.text_mine)
	private TextView mineText;
	/**
	 * Not injected; assigned in onCreate before the first message 0 is sent, which the badge
	 * handler relies on.
	 */
	private TextView cartNums;
	/**
	 * Time of the last Back press that showed the exit toast; starting at 0 makes the first press
	 * always take the toast branch.
	 */
	private long exitTime = 0;
	private MyApplication app;
	
	/**
	 * Acts only on what == 0: it sums getQty over all cart items, so quantities 2 and 3 show "5";
	 * a null or empty cart hides the badge. It is created during activity construction on the main
	 * thread, so it runs there and may touch cartNums.
	 */
	@SuppressLint("HandlerLeak")
	private Handler CartNumHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				 List<CartItem> carts = app.getCarts();
				 if(carts!=null&&carts.size()>0){
					 int num = 0;
					 for(int i = 0;i<carts.size();i++){
						num = num+carts.get(i).getQty();
					 }
					 cartNums.setVisibility(View.VISIBLE);
					 cartNums.setText(String.valueOf(num));
				 }
				 else{
					 cartNums.setVisibility(View.GONE);
				 }
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No fragments are restored from saved state: setTabSelection adds the only tab fragments.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		// Injection must follow setContentView so the @ViewInject fields are set before
		// setTabSelection(0) uses them.
		ViewUtils.inject(this);
		manager = getSupportFragmentManager();
		setTabSelection(0);
		// Registers this activity so other screens can switch tabs through BasicUtil's callback.
		BasicUtil.getInstance().setSetChangeFragmentContent(this);
		cartNums = (TextView) findViewById(R.id.cart_num);
		app = (MyApplication) getApplication();
		// Published under "cartNum" before the first message, so the badge handler can be reached
		// from elsewhere in the app.
		app.getHandlers().put("cartNum", CartNumHandler);
		// Copies the cached cart into the application only when it is non-empty, then sends
		// message 0 to draw the badge; any exception is printed and shown in a toast rather than
		// stopping startup.
		try{
			List<CartItem> car = Global.getCartToCache(MainActivity.this);
			if(car!=null&&car.size()>0){
				app.setCarts(car);
			}
			Message msg = Message.obtain();
			msg.what=0;
			CartNumHandler.sendMessage(msg);
		} catch(Exception e){
			   e.printStackTrace();
			   Toast.makeText(MainActivity.this, "出现异常" +e.toString(), Toast.LENGTH_SHORT).show();
		}
		
		
	}

	/**
	 * Index 0 to 3 picks home, mall, cart or mine; any other value only resets the tab styles and
	 * hides every fragment. Order matters: clearSelection resets all tabs, every existing fragment
	 * is hidden, then the chosen tab is highlighted and its fragment shown if already added or
	 * added otherwise, all in one committed transaction.
	 */
	private void setTabSelection(int index) {
		clearSelection();
		transaction = manager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			homeImage.setImageResource(R.drawable.ic_home_select);
			homeText.setTextColor(getResources().getColor(R.color.title_bg));
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
			}
			// HomeFragment's static views are toggled by hand: made visible again when home is
			// reshown and hidden for every other tab. On the first selection the fragment is not
			// yet added, so it is added instead.
			if(homeFragment.isAdded()){
				HomeFragment.notOpenView.setVisibility(View.VISIBLE);
				HomeFragment.housekeeperView.setVisibility(View.VISIBLE);
				HomeFragment.monitoringView.setVisibility(View.VISIBLE);
				HomeFragment.goodsView.setVisibility(View.VISIBLE);
				HomeFragment.designView.setVisibility(View.VISIBLE);
				HomeFragment.decorationView.setVisibility(View.VISIBLE);
				transaction.show(homeFragment);
				
			}
			else{
				transaction.add(R.id.content, homeFragment);
			}
			break;
		case 1:
			// Cases 1 to 3 use these static HomeFragment views without a null check, so they
			// assume HomeFragment has already created them.
			HomeFragment.notOpenView.setVisibility(View.GONE);
			HomeFragment.housekeeperView.setVisibility(View.GONE);
			HomeFragment.monitoringView.setVisibility(View.GONE);
			HomeFragment.goodsView.setVisibility(View.GONE);
			HomeFragment.designView.setVisibility(View.GONE);
			HomeFragment.decorationView.setVisibility(View.GONE);
			shopImage.setImageResource(R.drawable.ic_mall_select);
			shopText.setTextColor(getResources().getColor(R.color.title_bg));
			if (mallFragment == null) {
				mallFragment = new MallFragment();
			}
            if(mallFragment.isAdded()){
				
				transaction.show(mallFragment);
			}else{
				transaction.add(R.id.content, mallFragment);
			}
			
			break;
		case 2:
			HomeFragment.notOpenView.setVisibility(View.GONE);
			HomeFragment.housekeeperView.setVisibility(View.GONE);
			HomeFragment.monitoringView.setVisibility(View.GONE);
			HomeFragment.goodsView.setVisibility(View.GONE);
			HomeFragment.designView.setVisibility(View.GONE);
			HomeFragment.decorationView.setVisibility(View.GONE);
			cartImage.setImageResource(R.drawable.ic_cart_select);
			cartText.setTextColor(getResources().getColor(R.color.title_bg));
			if (shoppingFragment == null) {
				shoppingFragment = new ShoppingFragment();
			}
			if(shoppingFragment.isAdded()){
				
				transaction.show(shoppingFragment);
			}else{
			 transaction.add(R.id.content, shoppingFragment);
			}
			break;
		case 3:				
			HomeFragment.notOpenView.setVisibility(View.GONE);
			HomeFragment.housekeeperView.setVisibility(View.GONE);
			HomeFragment.monitoringView.setVisibility(View.GONE);
			HomeFragment.goodsView.setVisibility(View.GONE);
			HomeFragment.designView.setVisibility(View.GONE);
			HomeFragment.decorationView.setVisibility(View.GONE);
			mineImage.setImageResource(R.drawable.ic_mine_select);
			mineText.setTextColor(getResources().getColor(R.color.title_bg));
			if (mineFragment == null) {
				mineFragment = new MineFragment();
			}
			if(mineFragment.isAdded()){
				
				transaction.show(mineFragment);
			}else{
			 transaction.add(R.id.content, mineFragment);	
			}
	        break;
		}
		// A new transaction is begun on every call because a committed one cannot be reused.
		transaction.commit();
	}

	
	/**
	 * Resets all four tab icons and labels to their normal drawable and menu_text color, so
	 * setTabSelection only has to highlight the chosen tab.
	 */
	private void clearSelection() {		
		homeImage.setImageResource(R.drawable.ic_home_normal);
		homeText.setTextColor(getResources().getColor(R.color.menu_text));
		shopImage.setImageResource(R.drawable.ic_mall_normal);
		shopText.setTextColor(getResources().getColor(R.color.menu_text));
		cartImage.setImageResource(R.drawable.ic_cart_normal);
		cartText.setTextColor(getResources().getColor(R.color.menu_text));
		mineImage.setImageResource(R.drawable.ic_mine_normal);
		mineText.setTextColor(getResources().getColor(R.color.menu_text));
	}

	/**
	 * Hides only fragments that exist; a null one has never been added, so there is nothing to
	 * hide.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (mallFragment != null) {
			transaction.hide(mallFragment);
		}
		if (shoppingFragment != null) {
			transaction.hide(shoppingFragment);
		}
		if (mineFragment != null) {
			transaction.hide(mineFragment);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), R.string.exit, Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				ExitActivityUtil.getInstance().exit();
				System.exit(0);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it instead of the one that first
		// started the activity.
		setIntent(intent);
	}
	@Override
	public void setContentSelection(int position) {
		setTabSelection(position);
		
	}

	
}
