/*
 * Plain ArrayAdapter of strings using the list_item layout, so each row shows the string itself.
 */
package com.dorsario.wyyf.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.dorsario.wyyf.R;

import java.util.List;

/**
 * 排序等弹窗里的文字列表
 */
public class GroupAdapter extends ArrayAdapter<String> {

	public GroupAdapter(Context context, List<String> list) {
		super(context, R.layout.list_item, list);
	}
}
