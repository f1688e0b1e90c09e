/*
 * Feeds a ViewPager from a fragment list supplied by the caller: page N is the fragment at index
 * N, and the page count is the list size.
 */
package com.dorsario.wyyf.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager的页面就是传入的这些Fragment，按顺序排列。
 */
public class FragAdapter extends FragmentPagerAdapter {

	/**
	 * Held by reference, so changes the caller makes to its list change what getItem and getCount
	 * return.
	 */
	private ArrayList<Fragment> fragments;

	public FragAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
