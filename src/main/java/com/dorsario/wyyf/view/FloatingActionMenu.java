/*
 * The builder collects the activity, the anchor view, the arc angles, the radius and the sub
 * views, and building puts a toggle click listener on the anchor. open finds the anchor's centre
 * in the activity content view's coordinates and adds each sub view there, with margins that
 * centre it on a point of the arc. close removes them again. The open flag and the optional
 * listener, notified after each change, are the only state kept between clicks.
 */
package com.dorsario.wyyf.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 圆弧菜单：点击中心按钮时，子按钮按 startAngle 到 endAngle 的圆弧、以 radius 为半径围绕中心按钮摆放在
 * 界面内容层上；再点一次收起。角度以度计，0 度朝右，顺时针增加。
 */
public class FloatingActionMenu {

	private Activity activity;
	private View mainActionView;
	private int startAngle;
	private int endAngle;
	private int radius;
	private List<View> subActionViews;
	private MenuStateChangeListener stateChangeListener;
	private boolean open = false;

	/**
	 * attachTo must be called before build, because the constructor registers the toggle on
	 * mainActionView. The sub view list is the builder's own list, not a copy.
	 */
	private FloatingActionMenu(Builder builder) {
		activity = builder.activity;
		mainActionView = builder.mainActionView;
		startAngle = builder.startAngle;
		endAngle = builder.endAngle;
		radius = builder.radius;
		subActionViews = builder.subActionViews;
		mainActionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (open) {
					close();
				} else {
					open();
				}
			}
		});
	}

	public void setStateChangeListener(MenuStateChangeListener listener) {
		stateChangeListener = listener;
	}

	private void open() {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		int[] anchor = new int[2];
		int[] origin = new int[2];
		mainActionView.getLocationOnScreen(anchor);
		content.getLocationOnScreen(origin);
		// The two screen positions are subtracted because the margins are relative to the content
		// view, and adding half the anchor's size gives its centre.
		int centerX = anchor[0] - origin[0] + mainActionView.getWidth() / 2;
		int centerY = anchor[1] - origin[1] + mainActionView.getHeight() / 2;
		int count = subActionViews.size();
		// 整圆时首尾重合，所以分成 count 份；否则首尾各放一个，分成 count-1 份
		int parts = Math.abs(endAngle - startAngle) >= 360 ? count : Math.max(count - 1, 1);
		for (int i = 0; i < count; i++) {
			View view = subActionViews.get(i);
			view.measure(0, 0); // 不限宽高，取自身大小
			// Example: 3 views from 180 to 270 give parts 2 and angles 180, 225 and 270. 4 views
			// from 0 to 360 give parts 4 and angles 0, 90, 180 and 270. A single view on an arc
			// gets parts 1, so it sits at startAngle.
			double angle = Math.toRadians(startAngle + (endAngle - startAngle) * i / (double) parts);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// The int cast truncates toward zero, and subtracting half the measured size centres
			// the view on the arc point.
			params.leftMargin = centerX + (int) (radius * Math.cos(angle)) - view.getMeasuredWidth() / 2;
			params.topMargin = centerY + (int) (radius * Math.sin(angle)) - view.getMeasuredHeight() / 2;
			content.addView(view, params);
		}
		open = true;
		if (stateChangeListener != null) {
			stateChangeListener.onMenuOpened(this);
		}
	}

	private void close() {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (View view : subActionViews) {
			// Removing each view lets the next open add the same view again, since a view can have
			// only one parent.
			content.removeView(view);
		}
		open = false;
		if (stateChangeListener != null) {
			stateChangeListener.onMenuClosed(this);
		}
	}

	public interface MenuStateChangeListener {
		void onMenuOpened(FloatingActionMenu menu);

		void onMenuClosed(FloatingActionMenu menu);
	}

	public static class Builder {

		private Activity activity;
		private View mainActionView;
		private int startAngle;
		private int endAngle;
		private int radius;
		private List<View> subActionViews = new ArrayList<View>();

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder setStartAngle(int startAngle) {
			this.startAngle = startAngle;
			return this;
		}

		public Builder setEndAngle(int endAngle) {
			this.endAngle = endAngle;
			return this;
		}

		public Builder setRadius(int radius) {
			this.radius = radius;
			return this;
		}

		public Builder addSubActionView(View subActionView) {
			subActionViews.add(subActionView);
			return this;
		}

		public Builder attachTo(View mainActionView) {
			this.mainActionView = mainActionView;
			return this;
		}

		public FloatingActionMenu build() {
			return new FloatingActionMenu(this);
		}
	}
}
