/*
 * Pop-up list of LabourCodeModel entries that shows each one's ab_st_name as the row text;
 * TextListAdapter inflates and reuses the list_item rows.
 */
package com.dorsario.wyyf.adapter;

import android.content.Context;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.model.LabourCodeModel;

import java.util.List;

/**
 * 工种/装修类型弹窗列表，显示类型名
 */
public class DecorationListAdapter extends TextListAdapter<LabourCodeModel> {

	public DecorationListAdapter(Context context, List<LabourCodeModel> list) {
		super(context, R.layout.list_item, list);
	}

	@Override
	protected String getText(LabourCodeModel item) {
		return item.getAb_st_name();
	}
}
