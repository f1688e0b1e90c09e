/*
 * Shows ServicePost reviews in reused foreman_userreviewsitem rows with reviewer name, content and
 * time, keeping the row's views in a tagged holder. Reviews arrive a page at a time through
 * addRecord, which advances currentPage; clearData empties the list and goes back to page 1.
 */
package com.dorsario.wyyf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.model.ServicePost;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class UserReviewsAdapter extends BaseAdapter {
	private List<ServicePost> servicePosts = new ArrayList<ServicePost>();
	private int currentPage = 1;
	private int pageCount = 10;

	Context mContext;

	public UserReviewsAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return servicePosts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the ServicePost itself.
		return servicePosts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.foreman_userreviewsitem, null);

			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Name and content equal to the text "null" show as empty; both getters must return
		// non-null values, since equals is called on each result.
		if (servicePosts.get(position).getName().equals("null")) {
			holder.txt_name.setText("");
		} else {
			holder.txt_name.setText(servicePosts.get(position).getName());
		}

		if (servicePosts.get(position).getContent().equals("null")) {
			holder.txt_userdesc.setText("");
		} else {
			holder.txt_userdesc.setText(servicePosts.get(position).getContent());
		}

		// Time is shown exactly as stored.
		holder.fore_time.setText(servicePosts.get(position).getTime());

		return convertView;
	}

	/**
	 * A null page changes nothing; any non-null page, even an empty one, advances currentPage,
	 * e.g. from 1 to 2, then refreshes the list.
	 */
	public void addRecord(List<ServicePost> items) {
		if (items != null) {
			currentPage++;
			servicePosts.addAll(items);
			notifyDataSetChanged();
		}
	}

	public int getCurPage() {
		return currentPage;
	}

	public int getPageCount() {
		return pageCount;
	}

	/**
	 * Resets to page 1 without calling notifyDataSetChanged.
	 */
	public void clearData() {
		servicePosts.clear();
		currentPage = 1;
	}

	private static class ViewHolder {
		@ViewInject(R.id.fore_name)
		private TextView txt_name;

		@ViewInject(R.id.fore_time)
		private TextView fore_time;

		@ViewInject(R.id.fore_userdesc)
		private TextView txt_userdesc;
	}
}
