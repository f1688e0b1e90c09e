/*
 * Shows the cart as two pages in a ViewPager, unpaid and paid, switched either by the two bottom
 * labels or by swiping. MyOnClickListener moves the pager and MyVPageChangeListener restyles the
 * labels after a swipe. Both give the selected label the highlight color and the underline
 * drawable and clear the other label. The header's edit label is not toggled here: a tap only
 * broadcasts "com.WYYF.EDIT", and the text changes when a message reaches setEditHandler, which is
 * published in the application's handler map under TAG. Every fragment attached must implement
 * OnRefreshEditBtnListener.
 */
package com.dorsario.wyyf.fragment.activity.zby.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.FragAdapter;
import com.dorsario.wyyf.fragment.fragment.NoPayCartFrament;
import com.dorsario.wyyf.fragment.fragment.PayListFrament;
import com.dorsario.wyyf.utils.MyApplication;

import java.util.ArrayList;

/**
 * 购物车界面，用户可以进行购物车的编辑/完成
 */
public class CartTabActivity extends FragmentActivity {

    public static final String TAG = "CartTabActivity";

    // 整个的界面对象
    private ImageView btnBack;
    private TextView text;
    private TextView edit;
    // 布局viewpager对象
    private ViewPager pager;
    // 页卡内容适配器
    private FragAdapter adapter;
    // 底部两个按钮
    private TextView noPay;
    private TextView pay;
    private Drawable drawable = null;

    /**
     * Index of the selected page, 0 for unpaid and 1 for paid; initViewPager opens on it.
     */
    private int Page = 0; // 当前页

    private MyApplication app;

    private OnRefreshEditBtnListener mListener;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_tab_activity);
        initView();
        initViewPager();
    }

    private void initView() {
        btnBack = (ImageView) findViewById(R.id.backBtn);
        text = (TextView) findViewById(R.id.header_title);
        edit = (TextView) findViewById(R.id.edit);

        text.setText("购物车");
        edit.setVisibility(View.VISIBLE);
        edit.setText("编辑");

        app = (MyApplication) this.getApplication();
        // Registering under TAG lets other code reach setEditHandler through the shared map by
        // this class-name string.
        app.getHandlers().put(TAG, setEditHandler);

        pager = (ViewPager) findViewById(R.id.pager);

        // 给pager缓存的page的数量
        pager.setOffscreenPageLimit(0);

        // 设置底部两个按钮
        noPay = (TextView) findViewById(R.id.noPay);
        pay = (TextView) findViewById(R.id.pay);

        // 底部按钮上的点击事件
        noPay.setOnClickListener(new MyOnClickListener(0));
        pay.setOnClickListener(new MyOnClickListener(1));
        // setCompoundDrawables draws nothing unless the drawable has bounds. They are set once
        // here to the drawable's intrinsic size, and the same drawable is then reused for
        // whichever label is selected.
        drawable = getResources().getDrawable(R.drawable.cart_pager);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // 设置为上点击状态
        noPay.setCompoundDrawables(null, null, null, drawable);
        pager.removeAllViews();
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CartTabActivity.this.finish();
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action string is the only link to the receivers; whoever listens for it
                // decides what editing does.
                Intent mIntent = new Intent("com.WYYF.EDIT");
                CartTabActivity.this.sendBroadcast(mIntent);
            }
        });
    }

    private void initViewPager() {
        // 页面列表
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        // 未支付订单列表
        fragments.add(NoPayCartFrament.newInstance("未支付"));
        // 已支付的订单列表
        fragments.add(PayListFrament.newInstance("已支付"));
        // 适配器
        adapter = new FragAdapter(getSupportFragmentManager(), fragments);
        // 加载适配器
        pager.setAdapter(adapter);
        // 加载默认界面
        pager.setCurrentItem(Page);
        pager.setOnPageChangeListener(new MyVPageChangeListener());
    }

    @SuppressLint("HandlerLeak")
    private Handler setEditHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                edit.setText("编辑");
            } else {
                edit.setText("完成");
            }
        }
    };

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        try {
            // Every attached fragment must implement the interface, or attaching fails with a
            // ClassCastException naming that fragment. mListener ends up holding whichever
            // fragment attached last.
            mListener = (OnRefreshEditBtnListener) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString() + "must implement OnRefreshEditBtnListener");
        }
    }

    // 底部按钮上的点击事件
    public class MyOnClickListener implements View.OnClickListener {

        private int index = 0;

        /**
         * position is the page index this label selects: 0 for noPay and 1 for pay.
         */
        public MyOnClickListener(int position) {
            this.index = position;
        }

        @Override
        public void onClick(View v) {
            if (index == 0) {
                Page = 0;
                noPay.setTextColor(0xff10ADA2);
                noPay.setCompoundDrawables(null, null, null, drawable);
                pay.setTextColor(0xff3E3E3E);
                pay.setCompoundDrawables(null, null, null, null);
            } else if (index == 1) {
                noPay.setTextColor(0xff3E3E3E);
                noPay.setCompoundDrawables(null, null, null, null);
                pay.setTextColor(0xff10ADA2);
                pay.setCompoundDrawables(null, null, null, drawable);
            }
            Page = index;
            pager.setCurrentItem(index);
        }
    }

    class MyVPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Mirrors the click styling, so a swipe and a tap leave the labels in the same state;
            // any other position changes nothing.
            if (position == 0) {
                noPay.setTextColor(0xff10ADA2);
                noPay.setCompoundDrawables(null, null, null, drawable);
                pay.setTextColor(0xff3E3E3E);
                pay.setCompoundDrawables(null, null, null, null);
            } else if (position == 1) {
                noPay.setTextColor(0xff3E3E3E);
                noPay.setCompoundDrawables(null, null, null, null);
                pay.setTextColor(0xff10ADA2);
                pay.setCompoundDrawables(null, null, null, drawable);
            }
        }
    }

    /**
     * Required of every fragment attached to this activity; refresh takes no arguments and returns
     * nothing.
     */
    public interface OnRefreshEditBtnListener {
        public void refresh();
    }
}
