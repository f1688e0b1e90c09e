/*
 * Shows Address items as single-line rows whose text is the district field at every province, city
 * or district level, while TextListAdapter handles inflating and reusing the rows.
 */
package com.dorsario.wyyf.adapter;

import android.content.Context;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.zby.bean.Address;

import java.util.List;

/**
 * 省/市/区选择列表，每一级的名称都放在district里
 */
public class AddressAreaItemAdapter extends TextListAdapter<Address> {

	public AddressAreaItemAdapter(Context context, List<Address> list) {
		super(context, R.layout.address_area_item_activity, list);
	}

	@Override
	protected String getText(Address item) {
		return item.getDistrict();
	}
}
