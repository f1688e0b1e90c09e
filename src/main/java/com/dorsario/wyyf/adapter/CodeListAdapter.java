/*
 * Pop-up list of CodeList entries in which each row's text is the entry's value; TextListAdapter
 * inflates and reuses the list_item rows.
 */
package com.dorsario.wyyf.adapter;

import android.content.Context;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.zby.utils.CodeList;

import java.util.List;

/**
 * 商品分类弹窗列表，显示分类名(value)
 */
public class CodeListAdapter extends TextListAdapter<CodeList> {

	public CodeListAdapter(Context context, List<CodeList> list) {
		super(context, R.layout.list_item, list);
	}

	@Override
	protected String getText(CodeList item) {
		return item.getValue();
	}
}
