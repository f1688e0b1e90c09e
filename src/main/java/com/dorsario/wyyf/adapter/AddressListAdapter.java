/*
 * Pop-up list of AddressListModel items in which each row's TextView shows the item's name;
 * TextListAdapter inflates and reuses the list_item rows.
 */
package com.dorsario.wyyf.adapter;

import android.content.Context;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.model.AddressListModel;

import java.util.List;

/**
 * 地区弹窗列表，显示地区名
 */
public class AddressListAdapter extends TextListAdapter<AddressListModel> {

	public AddressListAdapter(Context context, List<AddressListModel> list) {
		super(context, R.layout.list_item, list);
	}

	@Override
	protected String getText(AddressListModel item) {
		return item.getName();
	}
}
