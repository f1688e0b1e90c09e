/*
 * Shows thumbnails of the picked images held in the shared static Bimp lists, plus a trailing
 * add-button cell while fewer than three are picked. update decodes the paths appended to Bimp.drr
 * since its last call into Bimp.bmp, using Bimp.max as the number already decoded, then refreshes
 * the grid.
 */
package com.dorsario.wyyf.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.model.Bimp;

/**
 * 表单里已选图片的缩略图(Bimp.bmp)。不足3张时最后多一格作为添加按钮。
 */
public class GridAdapter extends BaseAdapter {

	private Context mContext;

	public GridAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// With 2 bitmaps the grid has 3 cells and the last one is the add button; at 3 bitmaps the
		// button cell disappears.
		return Bimp.bmp.size() < 3 ? Bimp.bmp.size() + 1 : Bimp.bmp.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_published_grida, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		// A position equal to the bitmap count exists only when the extra add cell is shown, so
		// this branch always draws the add button.
		if (position == Bimp.bmp.size()) {
			image.setImageResource(R.drawable.grid_add);
		} else {
			image.setImageBitmap(Bimp.bmp.get(position));
		}
		return convertView;
	}

	/**
	 * 相册新选的路径(Bimp.drr中下标max起的部分)解码成缩略图加入Bimp.bmp，然后刷新。
	 * 在主线程调用。读不出的文件也占一格(null)，让bmp和drr的下标保持一致。
	 */
	public void update() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 宽高都取原图的八分之一，和拍照的缩略图一样
		options.inSampleSize = 8;
		// Bimp.max counts the drr paths already decoded; for example, max 1 with a drr size of 3
		// decodes indices 1 and 2 and leaves max at 3.
		while (Bimp.max < Bimp.drr.size()) {
			Bimp.bmp.add(BitmapFactory.decodeFile(Bimp.drr.get(Bimp.max), options));
			Bimp.max++;
		}
		notifyDataSetChanged();
	}
}
