/*
 * slideTask runs on a Handler tied to the constructing thread's Looper and reposts itself after
 * every run. Once startSlide schedules it, pages keep advancing until stopSlide removes it. A
 * Scroller swapped in by reflection scales each scroll's duration by a factor chosen from the
 * autoScrolling flag.
 */
package com.dorsario.wyyf.viewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自动轮播的 ViewPager：startSlide 后每隔 intervalTime 毫秒翻到下一页，末页之后回到首页。
 * 翻页动画的时长乘以系数：自动翻页用 autoScrollDurationFactor，手指滑动用 swipeScrollDurationFactor。
 */
public class AutoSlideViewPager extends ViewPager {

	private int intervalTime = 3000;
	private double autoScrollDurationFactor = 1.0;
	private double swipeScrollDurationFactor = 1.0;
	private boolean autoScrolling = false; // 正在自动翻页
	private Handler handler = new Handler();

	private Runnable slideTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 0) {
				autoScrolling = true;
				// Example: 4 pages at index 3 wrap to 0. autoScrolling is true only around this
				// call, which is when the Scroller must read it.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
				autoScrolling = false;
			}
			// The task reposts even with no adapter or no pages, so it keeps polling until
			// stopSlide.
			handler.postDelayed(this, intervalTime);
		}
	};

	public AutoSlideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewPager 没有设置翻页时长的接口，换掉它私有的 mScroller 来调整时长
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, new Scroller(context) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					// Example: a 600 ms scroll with factor 2.0 lasts 1200 ms. If the reflection
					// failed, default durations apply and neither factor has any effect.
					super.startScroll(startX, startY, dx, dy, (int) (duration
							* (autoScrolling ? autoScrollDurationFactor : swipeScrollDurationFactor)));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setIntervalTime(int intervalTime) {
		this.intervalTime = intervalTime;
	}

	public void setAutoScrollDurationFactor(double factor) {
		autoScrollDurationFactor = factor;
	}

	public void setSwipeScrollDurationFactor(double factor) {
		swipeScrollDurationFactor = factor;
	}

	public void startSlide() {
		// Removing the task first stops repeated calls from stacking several tasks. The first page
		// change comes a full interval later.
		handler.removeCallbacks(slideTask);
		handler.postDelayed(slideTask, intervalTime);
	}

	public void stopSlide() {
		handler.removeCallbacks(slideTask);
	}
}
