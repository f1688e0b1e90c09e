/*
 * Renders filter conditions as two-column rows, with the condition name (tag) on the left and the
 * currently chosen value (item) on the right. A row is inflated from goods_choice_item_activity
 * only when the list offers no recycled view.
 */
package com.dorsario.wyyf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.zby.bean.GoodsChoiceItem;

import java.util.ArrayList;

/**
 * 筛选条件列表：左边条件名(tag)，右边已选的值(item)
 */
public class GoodsChoiceItemAdapter extends ArrayAdapter<GoodsChoiceItem> {

	public GoodsChoiceItemAdapter(Context context, ArrayList<GoodsChoiceItem> list) {
		super(context, R.layout.goods_choice_item_activity, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has this layout, so only its two texts are reset below, and both
		// are overwritten for every position.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.goods_choice_item_activity, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tag)).setText(getItem(position).getTag());
		((TextView) convertView.findViewById(R.id.item)).setText(getItem(position).getItem());
		return convertView;
	}
}
