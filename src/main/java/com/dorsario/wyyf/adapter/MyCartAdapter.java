/*
 * Adapter for a paged list of Order records that inflates shoppingcart_paiditem rows with xUtils
 * view injection and makes each row's cart_btn open EvaluateActivity. Paging state works through
 * currentPage, which starts at 1, advances once per non-null batch in addRecord and resets in
 * clearData.
 */
package com.dorsario.wyyf.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.EvaluateActivity;
import com.dorsario.wyyf.fragment.activity.zby.bean.Order;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MyCartAdapter extends BaseAdapter {
	private Context mContext;
	private List<Order> list = new ArrayList<Order>();
	private int currentPage = 1;
	private int pageCount = 20;

	public MyCartAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so layout parameters declared on the layout's root are
			// not applied from the list.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shoppingcart_paiditem, null);
			// ViewUtils.inject fills the holder's @ViewInject fields from convertView by id, in
			// place of manual findViewById calls.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is replaced on every bind. It passes an empty workerId extra to
		// EvaluateActivity whatever the position.
		holder.cart_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EvaluateActivity.class);
				intent.putExtra("workerId", "");
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Ignores a null batch; otherwise it appends, advances currentPage and refreshes the view.
	 */
	public void addRecord(List<Order> orders) {
		if (orders != null) {
			currentPage++;
			list.addAll(orders);
			notifyDataSetChanged();
		}
	}

	public int getCurPage() {
		return currentPage;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void clearData() {
		list.clear();
		currentPage = 1;
	}

	/**
	 * True when at least num orders are held; with 20 loaded, num 20 gives true and num 21 gives
	 * false.
	 */
	public boolean isFullLoaded(int num) {
		return num <= list.size();
	}

	public boolean isHasData() {
		return list != null && list.size() != 0;
	}

	public void remove(int index) {
		list.remove(index);
		notifyDataSetChanged();
	}

	/**
	 * Static, so it holds no reference to the adapter; its fields are set by injection, not
	 * assigned in code.
	 */
	private static class ViewHolder {
		@ViewInject(R.id.cart_img)
		private ImageView cart_img;
		@ViewInject(R.id.cart_name)
		private TextView cart_name;
		@ViewInject(R.id.cart_price)
		private TextView cart_price;
		@ViewInject(R.id.cart_btn)
		private TextView cart_btn;
	}
}
