/*
 * Binds a list of IService records to reused xlistview_item rows, filling rating, name, order
 * count, avatar, team size and intro. When isflag is set, each row also gets an action button
 * whose text and click target depend on index and the record's pay state. Avatars come through the
 * shared AsyncBitmapLoader and are rounded in img(). Paging state lives beside the data: addRecord
 * appends a page and advances currentPage, clearData empties the list and resets it, and callers
 * read getCurPage and getPageCount to ask for the next page.
 */
package com.dorsario.wyyf.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.EvaluateActivity;
import com.dorsario.wyyf.fragment.activity.Pay2Activity;
import com.dorsario.wyyf.model.IService;
import com.dorsario.wyyf.utils.AsyncBitmapLoader;
import com.dorsario.wyyf.utils.ImageUtil;
import com.dorsario.wyyf.view.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MyList2Adapter extends BaseAdapter {
	/**
	 * When true, the team-size line is hidden on every row.
	 */
	boolean isdesign = false;
	private List<IService> services = new ArrayList<IService>();
	private int currentPage = 1;
	private int pageCount = 10;
	Context mContext;
	/**
	 * isflag turns the action button on; index then picks the flow: 0 offers only evaluate or
	 * evaluated, while any other value adds the pay step.
	 */
	boolean isflag;
	int index;
	/**
	 * Taken once from getInstance, so all avatar loads of this adapter share one loader.
	 */
	AsyncBitmapLoader asyncBitmapLoader;

	public MyList2Adapter(Context mContext, int index, boolean isflag,
			boolean isdesign) {
		this.mContext = mContext;
		this.isdesign = isdesign;
		this.isflag = isflag;
		this.index = index;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(mContext);
	}

	@Override
	public int getCount() {
		return services.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Integer position, not the record; code that needs the IService reads
		// getServices().get(position).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the live list, so changes made through it show in the adapter after the next
	 * notifyDataSetChanged.
	 */
	public List<IService> getServices() {
		return services;
	}

	/**
	 * Swaps the reference without notifying; later addRecord and clearData act on the list passed
	 * in here.
	 */
	public void setServices(List<IService> services) {
		this.services = services;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and reused, with the holder in the tag so reused rows skip the
		// lookup; because of reuse, every field below, visibility and listeners included, is set
		// on each call so nothing carries over from an earlier row.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.xlistview_item, null);

			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Level text becomes the star count, e.g. "4" gives 4 stars; text that doesn't parse, null
		// included, since parseInt throws NumberFormatException on null, keeps the default of 1.
		int score = 1;
		try {
			score = Integer.parseInt(services.get(position).getLevel());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		holder.ratingBar.setRating(score);

		holder.txt_name.setText(services.get(position).getName());

		holder.txt_order.setText("订单数 :" + services.get(position).getOrderSum()
				+ "");

		// The head path is appended to a fixed host prefix and loaded asynchronously.
		img(holder.img_icon, "http://www.wyyf-host.example/"
				+ services.get(position).getHeadPath());

		if (isdesign) {
			holder.txt_groupsize.setVisibility(View.GONE);
		} else {
			holder.txt_groupsize.setVisibility(View.VISIBLE);
		}
		holder.txt_groupsize.setText("团队人数 :"
				+ services.get(position).getTeamSum() + "");
		// A per-square-metre price, when present, goes before the introduction, e.g. price "120"
		// and intro "X" give "简介：120元/平方米X".
		if (services.get(position).getBa_st_price() != null) {
			holder.txt_intro.setText("简介：" + services.get(position).getBa_st_price() + "元/平方米"
					+ services.get(position).getTeamIntroduction());
		} else {
			holder.txt_intro.setText("简介："
					+ services.get(position).getTeamIntroduction());
		}

		String payState = services.get(position).getPayState();
		if (isflag) {
			if (index == 0) {

				// Pay state "0" opens EvaluateActivity with the service id as workerId. Any other
				// state shows "已评价" on the btn_yzm_fs background with no listener.
				if ("0".equals(payState)) {
					holder.des_btn.setVisibility(View.VISIBLE);
					// Copied to a final local so the listener keeps this row's id even after the
					// row view is reused.
					final String worker = services.get(position).getServiceId();
					holder.des_btn.setText("去评价");
					holder.des_btn.setBackgroundResource(R.drawable.btn_yzm);
					holder.des_btn
							.setOnClickListener(new android.view.View.OnClickListener() {

								@Override
								public void onClick(View view) {
									Intent intent = new Intent(mContext,
											EvaluateActivity.class);
									intent.putExtra("workerId", worker);
									mContext.startActivity(intent);
								}
							});
				} else {
					holder.des_btn.setVisibility(View.VISIBLE);
					holder.des_btn.setText("已评价");
					holder.des_btn
							.setBackgroundResource(R.drawable.btn_yzm_fs);
					// Clearing matters because a reused row may still hold the listener of an
					// earlier "去评价" row.
					holder.des_btn.setOnClickListener(null);
				}
			} else {

				// 未支付
				if ("0".equals(payState)) {
					// Here "0" sends the order number to Pay2Activity, "1" opens evaluation,
					// and anything else shows "已评价".
					final String oderNo = services.get(position).getOrderNo(); // 订单号
					holder.des_btn.setText("去支付");
					holder.des_btn.setBackgroundResource(R.drawable.btn_yzm);
					holder.des_btn.setVisibility(View.VISIBLE);
					holder.des_btn
							.setOnClickListener(new android.view.View.OnClickListener() {

								@Override
								public void onClick(View view) {

									Intent intent = new Intent(mContext,
											Pay2Activity.class);
									intent.putExtra("order", oderNo); // 订单号
									intent.putExtra("body", "apply");
									mContext.startActivity(intent);

								}
							});

				} else if ("1".equals(payState)) { // 已支付
					holder.des_btn.setVisibility(View.VISIBLE);
					final String worker = services.get(position).getServiceId();
					holder.des_btn.setText("去评价");
					holder.des_btn.setBackgroundResource(R.drawable.btn_yzm);
					holder.des_btn
							.setOnClickListener(new android.view.View.OnClickListener() {

								@Override
								public void onClick(View view) {
									Intent intent = new Intent(mContext,
											EvaluateActivity.class);
									intent.putExtra("workerId", worker);
									mContext.startActivity(intent);
								}
							});
				} else {
					holder.des_btn.setVisibility(View.VISIBLE);
					holder.des_btn.setText("已评价");
					holder.des_btn
							.setBackgroundResource(R.drawable.btn_yzm_fs);
					holder.des_btn.setOnClickListener(null);
				}
			}
		} else {

			// Without isflag the button is hidden on every row, whatever the pay state.
			holder.des_btn.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Loads the bitmap through the shared loader and, in the callback, rounds its corners with
	 * radius 50 before showing it; a null bitmap shows the default icon, and a rounding failure is
	 * printed and leaves the view's current image.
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
	 * A null page changes nothing; any non-null page, even an empty one, advances currentPage,
	 * e.g. from 1 to 2 after the first append, then refreshes the list.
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
	 * Resets to page 1 for a reload; unlike addRecord it doesn't call notifyDataSetChanged.
	 */
	public void clearData() {
		services.clear();
		currentPage = 1;
	}

	/**
	 * Filled by ViewUtils.inject from the annotated ids, so each id must exist in xlistview_item.
	 */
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
