/*
 * Backs a list of goods rows. Each row shows an image, a name and a price, plus a quantity field
 * with minus, plus and add-to-cart buttons. getView inflates a row or reuses one, loads the image
 * through ImageLoader, and binds listeners. Those listeners keep the quantity between 1 and the
 * good's stock and write it back into the shared Good list. The cart button broadcasts the good
 * with the typed quantity. Callers page data in with setData, addRecord and clearData, and
 * currentPage counts the loaded batches.
 */
package com.dorsario.wyyf.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.zby.bean.Good;
import com.dorsario.wyyf.fragment.activity.zby.utils.ImageLoader;
import com.dorsario.wyyf.fragment.activity.zby.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于首页商品信息显示的list
 *
 */
public class ComOfGoodsItemAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * setData replaces this list wholesale; addRecord, clearData and remove then change whichever
	 * list object was passed in.
	 */
	private List<Good> list = new ArrayList<Good>();

	private LayoutInflater mInflater;
	private boolean mBusy = false;

	/**
	 * Starts at 1, rises by one for each non-null addRecord batch, and drops back to 1 in
	 * clearData; pageCount stays 10 for callers to read.
	 */
	private int currentPage = 1;
	private int pageCount = 10;

	private ImageLoader mImageLoader;

	public ComOfGoodsItemAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageLoader = new ImageLoader(context);
	}

	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}

	@Override
	public int getCount() { // 获取图片显示数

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

	public class ViewHolder {
		private ImageView goods_image;
		private TextView desc;
		private TextView newprice;
		private ImageView add;
		private ImageView minus;
		private EditText nums;
		private ImageView cart;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { // 创建显示的选项
		final int index = position;
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.goods_item_activity, parent, false);
			holder.goods_image = (ImageView) convertView.findViewById(R.id.goods_image);
			holder.desc = (TextView) convertView.findViewById(R.id.goods_desc);
			holder.newprice = (TextView) convertView.findViewById(R.id.goods_new_price);
			holder.add = (ImageView) convertView.findViewById(R.id.goods_add);
			holder.minus = (ImageView) convertView.findViewById(R.id.goods_minus);
			holder.nums = (EditText) convertView.findViewById(R.id.goods_nums);
			holder.cart = (ImageView) convertView.findViewById(R.id.goods_cart);
			// The field's tag holds the row's current position, so the text watcher, which fires
			// later, can look up which Good to update; the reuse branch refreshes it for the new
			// position.
			holder.nums.setTag(position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.nums.setTag(position);
		}

		String url = "http://www.shop.example/" + list.get(position).getGoodsUrl();
		holder.goods_image.setImageResource(R.drawable.img_default);
		if (!mBusy) {
			mImageLoader.DisplayImage(url, holder.goods_image, false); // 载入图片
		} else {
			mImageLoader.DisplayImage(url, holder.goods_image, false);
		}
		holder.minus.setOnClickListener(new CartMinusOnClickListener(holder,
				position));
		holder.add
				.setOnClickListener(new CartAddOnClickListener(holder, position));
		holder.cart.setOnClickListener(new CartOnClickListener(holder, position));
		// Typed text is clamped to stock and stored as the Good's qty: with stock "5", typing 8
		// stores 5 and typing 3 stores 3. Blank stock counts as 0, so any number stores 0. Blank
		// or non-numeric text leaves qty unchanged, and the field's own text is never rewritten
		// here.
		holder.nums.addTextChangedListener(new CustTextWatch(holder) {

			@Override
			public void afterTextChanged(Editable s, ViewHolder holder) {
				int p = (Integer) holder.nums.getTag();
				if (StringUtil.isNotBlank(s.toString()) && StringUtil.isNumber(s.toString())) {
					String stock = list.get(p).getStock();
					if (!StringUtil.isNotBlank(stock)) {
						stock = "0";
					}
					if(index<list.size()&&Integer.valueOf(s.toString())<=Integer.valueOf(stock)){
						list.get(p).setQty(Integer.valueOf(s.toString()));
					}else if(index<list.size()&&Integer.valueOf(s.toString())>Integer.valueOf(stock)){
						list.get(p).setQty(Integer.valueOf(stock));
					}
				}
			}
		});
		// These setText calls come after the watcher is attached, so the quantity setText below
		// also runs it and stores the shown value; e.g. qty 0 shown as "1" becomes qty 1 when
		// stock is at least 1.
		holder.desc.setText(list.get(position).getGoodName());
		holder.newprice.setText("￥"+list.get(position).getPrice());
		// A reused row shows this good's quantity, or the layout's 1 while it has none.
		holder.nums.setText(list.get(position).getQty() > 0 ? String.valueOf(list.get(position).getQty()) : "1");
		return convertView;
	}

	/**
	 * 设置加入list的数据
	 * @param list
	 */
	public void setData(List<Good> list) {
		// Keeps the caller's list object itself; it neither notifies the view nor resets
		// currentPage.
		this.list = list;
	}



	/**
	 * Appends a batch, counts it as one more loaded page and refreshes the view; a null batch
	 * changes nothing.
	 */
	public void addRecord(List<Good> orders) {
		if (orders != null) {
			currentPage++;
			list.addAll(orders);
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
	 * Empties the list in place, which also empties a list handed in through setData, and does not
	 * notify the view.
	 */
	public void clearData() {
		this.list.clear();
		this.currentPage = 1;
	}

	/**
	 * True once the loaded rows reach the total, e.g. 20 rows against a total of 18 or 20.
	 */
	public boolean isFullLoaded(int totalCount) {
		return totalCount <= this.list.size();
	}

	public boolean isHasData() {
		return null != this.list && 0 != this.list.size();
	}

	public void remove(int index) {
		this.list.remove(index);
		notifyDataSetChanged();
	}

	/*点击事件*/


	public class CartMinusOnClickListener implements View.OnClickListener {

		private ViewHolder holder = null;

		public CartMinusOnClickListener(ViewHolder holder, int position) {
			this.holder = holder;
		}

		@Override
		public void onClick(View view) {
			// Steps the quantity down but never below 1: 3 becomes 2, while 1 or lower becomes 1
			// and blank becomes 1. Non-blank text must parse as an int, or Integer.valueOf throws.
			if (StringUtil.isNotBlank(holder.nums.getText().toString())) {
				int num = Integer.valueOf(holder.nums.getText().toString());
				if (num > 1) {
					num = num - 1;
					holder.nums.setText(String.valueOf(num));
				} else {
					holder.nums.setText("1");
				}
			} else {
				holder.nums.setText("1");
			}
		}
	}

	public class CartAddOnClickListener implements View.OnClickListener {
		private ViewHolder holder = null;
		private int index;

		public CartAddOnClickListener(ViewHolder holder, int position) {
			this.holder = holder;
			this.index = position;
		}

		@Override
		public void onClick(View view) {
			// Steps up while below stock and otherwise snaps to stock: with stock 5, 4 becomes 5
			// and 7 becomes 5. Blank stock counts as 0, so a press shows 0. A blank field becomes
			// 1 without a stock check.
			if (StringUtil.isNotBlank(holder.nums.getText().toString())) {
				int num = Integer.valueOf(holder.nums.getText().toString());
				int stock = 0;
				if (StringUtil.isNotBlank(list.get(index).getStock())) {
					stock = Integer.valueOf(list.get(index).getStock());
				}
				if (num < stock) {
					num = num + 1;
					holder.nums.setText(String.valueOf(num));
				} else {
					holder.nums.setText(String.valueOf(stock));
				}
			} else {
				holder.nums.setText("1");
			}
		}
	}

	public class CartOnClickListener implements View.OnClickListener {

		private ViewHolder holder = null;
		private int index;

		public CartOnClickListener(ViewHolder holder, int position) {
			this.holder = holder;
			this.index = position;
		}

		@Override
		public void onClick(View view) {
			// Sends the good and the quantity text as a broadcast, with blank text sent as "1";
			// what happens next is up to the receiver for this action.
			String num = holder.nums.getText().toString();
			if(!StringUtil.isNotBlank(num)){
				num="1";
			}
			Intent mIntent = new Intent("com.WYYF.ADD.COMOFGOODS");
			mIntent.putExtra("good", list.get(index));
			mIntent.putExtra("num", num);
			mContext.sendBroadcast(mIntent);
		}
	}

	/**
	 * Adapts TextWatcher to a callback that also gets the holder given at construction; only
	 * afterTextChanged is forwarded.
	 */
	private abstract class CustTextWatch implements TextWatcher{

		private ViewHolder mViewHolder;

		public CustTextWatch(ViewHolder holder) {
			mViewHolder = holder;
		}

		@Override
		public void afterTextChanged(Editable s) {
			afterTextChanged(s, mViewHolder);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}
		public abstract void afterTextChanged(Editable s, ViewHolder holder);
	}

}
