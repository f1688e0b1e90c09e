/*
 * Maps PagerAdapter's callbacks onto three abstract methods and uses each page's View itself as
 * its key. The View is added to the container when created, removed when destroyed, and matched by
 * identity in isViewFromObject.
 */
package com.dorsario.wyyf.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * AutoSlideViewPager 的适配器：子类只需给出页数、标题和每页的 View
 */
public abstract class AutoSlideViewPageAdapter extends PagerAdapter {

	public abstract int getPageCount();

	public abstract CharSequence getCurrentPageTitle(int position);

	public abstract View instantiatePageItem(int position);

	@Override
	public int getCount() {
		return getPageCount();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return getCurrentPageTitle(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = instantiatePageItem(position);
		// The returned View must not already have a parent, or addView throws.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
