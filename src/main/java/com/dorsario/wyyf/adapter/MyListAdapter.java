/*
 * Shows IService records in reused xlistview_item rows for a list without actions: rating, name,
 * order count, avatar, optional team size and intro, with the action button hidden on every row.
 * Avatars are shown through xUtils BitmapUtils with no corner rounding. Paging follows the same
 * pattern as the other list adapters: addRecord appends and advances currentPage, clearData
 * empties the list and resets it to 1.
 */
package com.dorsario.wyyf.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.zby.utils.StringUtil;
import com.dorsario.wyyf.model.IService;
import com.dorsario.wyyf.utils.AsyncBitmapLoader;
import com.dorsario.wyyf.utils.ImageUtil;
import com.dorsario.wyyf.view.RoundImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MyListAdapter extends BaseAdapter {

	/**
	 * When true, the team-size line is shown; when false it is hidden.
	 */
	boolean isdesign = false;
	private List<IService> services = new ArrayList<IService>();
	private int currentPage = 1;
	private int pageCount = 10;

	Context mContext;

	/**
	 * Created per adapter and used by getView to show avatars.
	 */
	private BitmapUtils utils;
	AsyncBitmapLoader asyncBitmapLoader;

	public MyListAdapter(Context mContext, boolean isdesign) {
		this.mContext = mContext;
		this.isdesign = isdesign;
		utils = new BitmapUtils(mContext);
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(mContext);
	}

	@Override
	public int getCount() {
		return services.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<IService> getServices() {
		return services;
	}

	public void setServices(List<IService> services) {
		this.services = services;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (null == convertView) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.xlistview_item, null);

			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Unparsable or null level text leaves one star, e.g. "" gives 1 and "3" gives 3.
		int score = 1;
		try {
			score = Integer.parseInt(services.get(position).getLevel());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		holder.ratingBar.setRating(score);

		// A blank name is shown as empty text.
		if (StringUtil.isNotBlank(services.get(position).getName())) {
			holder.txt_name.setText(services.get(position).getName());
		} else {
			holder.txt_name.setText("");
		}
		holder.txt_order.setText("订单数 :" + services.get(position).getOrderSum()
				+ "");

		// A head path equal to the text "null" shows the default icon; getHeadPath must not return
		// null, since equals is called on its result. If display throws, the default icon is shown
		// as well.
		String img = services.get(position).getHeadPath();
		if (img.equals("null")) {
			holder.img_icon.setImageResource(R.drawable.icon);
		} else {
			try {
				utils.display(holder.img_icon, "http://www.wyyf-host.example/" + img);
			} catch (Exception e) {
				holder.img_icon.setImageResource(R.drawable.icon);
			}
		}

		if (isdesign) {
			holder.txt_groupsize.setVisibility(View.VISIBLE);
		} else {
			holder.txt_groupsize.setVisibility(View.GONE);
		}
		holder.txt_groupsize.setText("团队人数 :"
				+ services.get(position).getTeamSum() + "");

		// Three cases: a price gives "简介：" + price + "元/平方米" + intro; no price but an intro gives
		// "简介：" + intro; neither gives just "简介：".
		if (StringUtil.isNotBlank(services.get(position).getBa_st_price())) {
			holder.txt_intro.setText("简介："
					+ services.get(position).getBa_st_price() + "元/平方米"
					+ services.get(position).getTeamIntroduction());
		} else if (StringUtil.isNotBlank(services.get(position)
				.getTeamIntroduction())) {
			holder.txt_intro.setText("简介："
					+ services.get(position).getTeamIntroduction());
		} else {
			holder.txt_intro.setText("简介：");
		}

		// Set on every call, so the button stays hidden on every row of this adapter.
		holder.des_btn.setVisibility(View.GONE);

		return convertView;
	}

	/**
	 * Loads through the shared AsyncBitmapLoader and rounds corners with radius 50; a null bitmap
	 * shows the default icon, and a rounding failure is only printed.
	 */
	private void img(final ImageView view, String path) {
		asyncBitmapLoader.loadBitmap(view, path, new AsyncBitmapLoader.ImageCallBack() {

			@Override
			public void onSuccess(Object tag, Bitmap bitmap) {
				if (bitmap != null) {
					try {
						Bitmap icon = ImageUtil.toRoundCorner(bitmap, 50);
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
	public void addRecord(List<IService> items) {
		if (items != null) {
			currentPage++;
			services.addAll(items);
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
		services.clear();
		currentPage = 1;
	}

	private static class ViewHolder {

		@ViewInject(R.id.des_img_icon)
		private RoundImageView img_icon;

		@ViewInject(R.id.des_txt_name)
		private TextView txt_name;

		@ViewInject(R.id.rating)
		private RatingBar ratingBar;

		@ViewInject(R.id.des_txt_order)
		private TextView txt_order;

		@ViewInject(R.id.des_txt_groupsize)
		private TextView txt_groupsize;

		@ViewInject(R.id.des_intro)
		private TextView txt_intro;

		@ViewInject(R.id.des_btn)
		private TextView des_btn;

	}
}
