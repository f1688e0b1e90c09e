/*
 * Base for single-line text lists. ArrayAdapter inflates or reuses the row from the given layout,
 * and getView then overwrites its text with the string the subclass returns for that item.
 */
package com.dorsario.wyyf.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 单行文字列表：行布局的根就是一个TextView，子类给出每项要显示的文字。
 * 列表引用调用方传入的List，调用方对它的增删会反映到列表上。
 */
public abstract class TextListAdapter<T> extends ArrayAdapter<T> {

	public TextListAdapter(Context context, int resource, List<T> list) {
		super(context, resource, list);
	}

	protected abstract String getText(T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ArrayAdapter given only a layout treats the row's root as the TextView, so this cast
		// holds only for layouts whose root is a TextView.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getText(getItem(position)));
		return view;
	}
}
