/*
 * Feeds a grid with one cell per entry of two parallel arrays, an icon and a title per platform,
 * reusing cell views when offered. Position doubles as item and id.
 */
package com.dorsario.wyyf.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.wyyf.R;

/**
 * 分享平台格子，顺序必须和SharePopupwindow的点击处理一致：QQ、QQ空间、微信、朋友圈、新浪微博。
 */
public class ShareAdapter extends BaseAdapter {

	private static final int[] ICONS = { R.drawable.share_qq, R.drawable.share_qzone,
			R.drawable.share_wechat, R.drawable.share_moments, R.drawable.share_weibo };
	/**
	 * Must have as many entries as ICONS, since getCount uses ICONS.length and getView indexes
	 * both arrays with the same position.
	 */
	private static final int[] TITLES = { R.string.share_qq, R.string.share_qzone,
			R.string.share_wechat, R.string.share_moments, R.string.share_weibo };

	private Context mContext;

	public ShareAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return ICONS.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, so a click is mapped to a platform by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with attachToRoot false applies the layout's own size params without
			// adding the view here.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.share_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.share_icon)).setImageResource(ICONS[position]);
		((TextView) convertView.findViewById(R.id.share_title)).setText(TITLES[position]);
		return convertView;
	}
}
