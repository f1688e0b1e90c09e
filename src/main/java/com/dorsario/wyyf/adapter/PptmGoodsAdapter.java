/*
 * Lists brand shops page by page on top of PagedAdapter, showing each GoodCom's logo, name and
 * shop info. A busy flag, set by the owner through setFlagBusy, decides whether getView starts a
 * BitmapUtils load or leaves the default picture. Logos for rows bound while busy appear only when
 * those rows are bound again.
 */
package com.dorsario.wyyf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.zby.bean.GoodCom;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 品牌商家列表：logo、店名和简介。快速滑动(busy)时不加载logo，停下后刷新再加载。
 */
public class PptmGoodsAdapter extends PagedAdapter<GoodCom> {

	/**
	 * getView only reads this flag, so a change affects rows bound after it and not rows already
	 * on screen.
	 */
	private boolean mBusy = false;

	private Context mContext;
	private BitmapUtils utils;

	public PptmGoodsAdapter(Context mContext) {
		this.mContext = mContext;
		// A single BitmapUtils is created per adapter and reused for every row's logo request.
		utils = new BitmapUtils(mContext);
	}

	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.pptm_goods_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GoodCom com = items.get(position);
		holder.txt_name.setText(com.getBb_st_name());
		holder.txt_desc.setText(com.getBb_st_shopinfo());
		// 先放默认图，复用的行不会留着上一家的logo
		holder.img_logo.setImageResource(R.drawable.img_default);
		// While busy the row keeps the default image; a later getView for the same position, after
		// the flag clears, starts the load.
		if (!mBusy) {
			// logo是图片服务器上的相对路径
			utils.display(holder.img_logo, "http://www.shop.example/" + com.getBb_st_picurl());
		}

		return convertView;
	}

	private static class ViewHolder {

		@ViewInject(R.id.pptm_logo)
		private ImageView img_logo;

		@ViewInject(R.id.pptm_name)
		private TextView txt_name;

		@ViewInject(R.id.pptm_desc)
		private TextView txt_desc;

	}
}
