/*
 * Hosts the app's five main screens as tabs and keeps a cart badge in step with the application's
 * cart list. onCreate restores the cached cart into MyApplication and registers CartNumHandler
 * under the key cartNum in the application's handler map. It then queues one recount. The handler
 * sums item quantities and shows or hides the badge. Back is intercepted so that two presses
 * within two seconds call ExitActivityUtil's exit and end the process.
 */
package com.dorsario.wyyf.fragment.activity.zby.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.Pay2Activity;
import com.dorsario.wyyf.fragment.activity.zby.bean.CartItem;
import com.dorsario.wyyf.fragment.activity.zby.common.Global;
import com.dorsario.wyyf.fragment.activity.zby.utils.ExitActivityUtil;
import com.dorsario.wyyf.utils.MyApplication;

import java.util.List;

/**
 * 
 * 主页
 *
 */
public class MainActivity extends TabActivity {

	private MyApplication app;
	/** 底部显示数量所在的 TextView */
	private TextView cartNums;
	
	/** 判断是否退出的变量  */
	private long exitTime = 0;
	/** A TabHost provides a way for the user to switch between different Activity objects on the screen. */
	private TabHost tabHost;
	
	/**
	 * A Handler that matches Messages to their code via what.
	 * 设置底部显示数量的Handler 
	 */
	@SuppressLint("HandlerLeak")
	private Handler CartNumHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Only what 0 is handled: it recounts the total quantity, e.g. carts with quantities 2
			// and 3 show 5, and an empty or missing cart hides the badge.
			case 0:
				List<CartItem> carts = app.getCarts();
				if(carts!=null && carts.size()>0){
					// 计算获得商品总数
					int num = 0;
					for (int i = 0; i < carts.size(); i++){
						num += carts.get(i).getQty();
					}
					cartNums.setVisibility(View.VISIBLE);
					cartNums.setText(String.valueOf(num));
				}else{
					cartNums.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Registered with ExitActivityUtil, whose exit() is called on the second Back press.
		ExitActivityUtil.getInstance().addActivity(MainActivity.this);
		tabHost = getTabHost();
		app = (MyApplication) getApplication();
		app.getHandlers().put("cartNum", CartNumHandler); //设置底部显示数量的Handler
		//加载缓存中的商品信息到购物车
		try {
			List<CartItem> car = Global.getCartToCache(MainActivity.this);
			if(car!=null && car.size()>0){
				app.setCarts(car);
			}
			// The message is queued, so the badge updates after onCreate returns, using whatever
			// cart the application holds then.
			Message msg = Message.obtain(); 
			msg.what=0;
			CartNumHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "出现异常"+e.toString(), Toast.LENGTH_SHORT).show();
		}
		Intent intent = new Intent().setClass(this, HomePageActivity.class);
		// Each tab uses one string as both tag and indicator and launches its activity as content;
		// tabs are added in order, so home is index 0.
		TabHost.TabSpec spec = tabHost.newTabSpec("home").setIndicator("home").setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, PptmGoodsActivity.class);
		spec = tabHost.newTabSpec("cate").setIndicator("cate").setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, CartTabActivity.class);
		spec = tabHost.newTabSpec("cart").setIndicator("cart").setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, QxyGoodsActivity.class);
		spec = tabHost.newTabSpec("person").setIndicator("person").setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, Pay2Activity.class);
		spec = tabHost.newTabSpec("setting").setIndicator("setting").setContent(intent);
		tabHost.addTab(spec);
		
		tabHost.setCurrentTab(0);//默认显示第一个Activity
		
		
 		
	}
	
	protected void onResume() {
		super.onResume();
		//隐藏软键盘
		InputMethodManager manager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			manager.hideSoftInputFromWindow(focus
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	// 双击退出程序
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// Example: a press at time t with exitTime more than 2000 ms old warns and records t;
			// a second press before t+2000 exits, and one after it warns again.
			if ((System.currentTimeMillis() - exitTime) > 2000)
			{
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}
			else
			{
				ExitActivityUtil.getInstance().exit();
				System.exit(0);
			}
			// Every Back key-down is consumed here, so the default Back handling never runs.
			result = true;
		}else
		{
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
	

}
