/*
 * Lists past ServiceCase records in reused foreman_pastcaseitem rows showing case image, case
 * name, time, cost and area. Row images are shown through xUtils BitmapUtils from a fixed host
 * plus the case's image path. The static img helper instead rounds images through an
 * AsyncBitmapLoader held in a static field. Appending a page advances currentPage, and clearing
 * resets it to 1.
 */
package com.dorsario.wyyf.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.zby.utils.StringUtil;
import com.dorsario.wyyf.model.ServiceCase;
import com.dorsario.wyyf.utils.AsyncBitmapLoader;
import com.dorsario.wyyf.utils.ImageUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class PastcaseAdapter extends BaseAdapter {
	private List<ServiceCase> serviceCases = new ArrayList<ServiceCase>();
	private int currentPage = 1;
	private int pageCount = 10;

	private Context mContext;
	private BitmapUtils loader;
	/**
	 * Static and reassigned by each constructor, so img() can only be called after at least one
	 * PastcaseAdapter has been built; before that the field is null.
	 */
	private static AsyncBitmapLoader asyncBitmapLoader;

	public PastcaseAdapter(Context mContext) {
		this.mContext = mContext;
		loader = new BitmapUtils(mContext);
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(mContext);
	}

	@Override
	public int getCount() {
		return serviceCases.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the ServiceCase itself, so callers can cast getItem's result.
		return serviceCases.get(position);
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
					R.layout.foreman_pastcaseitem, null);

			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// If display throws, the trace is printed and the default icon is shown instead.
		try {
			loader.display(holder.img_icon, "http://www.wyyf-host.example/"
					+ serviceCases.get(position).getAg_st_url());

		} catch (Exception e) {
			e.printStackTrace();
			holder.img_icon.setImageResource(R.drawable.icon);
		}
		holder.txt_adress.setText(serviceCases.get(position).getCaseName());
		holder.txt_time.setText(serviceCases.get(position).getTime());
		// Money gets the 万 unit only when not blank, e.g. "35" shows "35万". Otherwise the field
		// shows the layout's 费用 label.
		if (StringUtil.isNotBlank(serviceCases.get(position).getMoney())) {
			holder.txt_expenses.setText(serviceCases.get(position).getMoney()
					+ "万");
		} else {
			holder.txt_expenses.setText("费用");
		}

		// Area gets the square-metre unit, e.g. "90" shows "90平方米".
		holder.txt_metre.setText(serviceCases.get(position).getArea() + "平方米");

		return convertView;
	}

	/**
	 * Rounds corners with radius 100; a null bitmap shows the default icon, and a rounding failure
	 * is printed and leaves the view unchanged.
	 */
	public static void img(final ImageView view, String path) {
		asyncBitmapLoader.loadBitmap(view, path, new AsyncBitmapLoader.ImageCallBack() {

			@Override
			public void onSuccess(Object tag, Bitmap bitmap) {
				if (bitmap != null) {
					try {
						Bitmap icon = ImageUtil.toRoundCorner(bitmap, 100);
						view.setImageBitmap(icon);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					view.setImageResource(R.drawable.icon);
				}

			}
		});
	}

	/**
	 * A null page changes nothing; any non-null page, even an empty one, advances currentPage and
	 * refreshes the list.
	 */
	public void addRecord(List<ServiceCase> items) {
		if (items != null) {
			currentPage++;
			serviceCases.addAll(items);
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
	 * Resets to page 1 without calling notifyDataSetChanged.
	 */
	public void clearData() {
		serviceCases.clear();
		currentPage = 1;
	}

	/**
	 * Filled by ViewUtils.inject, so each id must exist in foreman_pastcaseitem.
	 */
	private static class ViewHolder {

		@ViewInject(R.id.fore_adress)
		private TextView txt_adress;

		@ViewInject(R.id.fore_time)
		private TextView txt_time;

		@ViewInject(R.id.fore_expenses)
		private TextView txt_expenses;

		@ViewInject(R.id.fore_metre)
		private TextView txt_metre;

		@ViewInject(R.id.fore_img_icon)
		private ImageView img_icon;

	}
}
