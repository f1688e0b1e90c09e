/*
 * Base for paged lists. It keeps the loaded items, the next page number to request and a fixed
 * page size of 10, and answers count and item lookups from the item list, so subclasses only build
 * rows.
 */
package com.dorsario.wyyf.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表，分页方式同MyListAdapter：子类只写getView。
 */
public abstract class PagedAdapter<T> extends BaseAdapter {

	/**
	 * Subclasses read rows from this list by position in getView.
	 */
	protected List<T> items = new ArrayList<T>();
	/**
	 * The page the next load should request; it starts at 1 and rises by one with each non-null
	 * addRecord.
	 */
	private int currentPage = 1;
	private int pageCount = 10;

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * null不做处理；其它列表(空的也算)追加后页码加一。
	 */
	public void addRecord(List<T> list) {
		if (list != null) {
			currentPage++;
			items.addAll(list);
			notifyDataSetChanged();
		}
	}

	public int getCurPage() {
		return this.currentPage;
	}

	public int getPageCount() {
		return this.pageCount;
	}

	/**
	 * 回到第1页，不通知刷新。
	 */
	public void clearData() {
		items.clear();
		// Callers that display the cleared state must call notifyDataSetChanged themselves, as
		// QxyGoodsActivity does on refresh.
		currentPage = 1;
	}
}
