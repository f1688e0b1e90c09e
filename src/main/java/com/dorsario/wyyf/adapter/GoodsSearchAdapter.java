/*
 * Keeps the search history of each screen in SharedPreferences and shows it as a filterable list.
 * The constructor loads the JSON array stored under the class name of the hosting context, then
 * performFiltering rebuilds the visible SearchData rows from that history. saveSearchHistory moves
 * an entry to the front and persists it. clear wipes both the stored key and the visible rows.
 */
package com.dorsario.wyyf.adapter;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.zby.bean.SearchData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 搜索历史。存在SharedPreferences wyyf_searchhistory里，每个搜索界面用自己的类名作键，
 * 值是"关键字&pageSize"串组成的JSON数组，最近搜索的在前。
 */
public class GoodsSearchAdapter extends TextListAdapter<SearchData> {

	private SharedPreferences sp;
	private String key;
	/**
	 * In-memory copy of the stored array, newest first; the visible rows are always rebuilt from
	 * it, and it is written back after each save.
	 */
	private List<String> history;
	/** 最多显示的条数，小于0表示不限 */
	private int maxMatch;

	public GoodsSearchAdapter(Context context, int maxMatch) {
		super(context, R.layout.list_item, new ArrayList<SearchData>());
		this.maxMatch = maxMatch;
		sp = context.getSharedPreferences("wyyf_searchhistory", Context.MODE_PRIVATE);
		// The key is the runtime class of the Context, so each screen gets its own history only if
		// the adapter is built with that screen and not with an application context.
		key = context.getClass().getSimpleName();
		history = new ArrayList<String>(Arrays.asList(
				new Gson().fromJson(sp.getString(key, "[]"), String[].class)));
		// An empty string is contained in every keyword, so the list starts with all history (up
		// to maxMatch) before the user types.
		performFiltering("");
	}

	@Override
	protected String getText(SearchData item) {
		return item.getKeywords();
	}

	/**
	 * 只显示关键字含有输入文字的历史，空文字显示全部，然后刷新列表。
	 */
	public void performFiltering(CharSequence prefix) {
		super.clear();
		for (String s : history) {
			SearchData data = new SearchData(s);
			// The cap is checked against the rows already added, so with maxMatch 5 and eight
			// matches only the first five, which are the most recent, are shown.
			if (data.getKeywords().contains(prefix) && (maxMatch < 0 || getCount() < maxMatch)) {
				add(data);
			}
		}
	}

	/**
	 * 保存一条"关键字&pageSize"，放在最前；同一关键字以前的记录删掉，不重复。
	 */
	public void saveSearchHistory(String text) {
		String keywords = new SearchData(text).getKeywords();
		for (Iterator<String> it = history.iterator(); it.hasNext();) {
			if (new SearchData(it.next()).getKeywords().equals(keywords)) {
				it.remove();
			}
		}
		// The new text goes to index 0 after earlier entries with the same keyword are removed.
		// Saving does not rebuild the visible rows; performFiltering must be called for that.
		history.add(0, text);
		sp.edit().putString(key, new Gson().toJson(history)).commit();
	}

	/**
	 * 清空历史：删掉本界面保存的记录，列表也清空。
	 */
	@Override
	public void clear() {
		history.clear();
		sp.edit().remove(key).commit();
		super.clear();
	}
}
