/*
 * List adapter for cart items whose rows switch, by each item's isEdit flag, between a read view
 * and an edit view with minus/plus buttons and a quantity field. Checkbox state lives in the
 * static isSelected map keyed by position, and the total of checked rows in the static curPrice,
 * so both are shared by every instance. Each checkbox click updates both and broadcasts action
 * "com.WYYF.PRICE" with the total and whether all rows are checked. Quantity edits are written
 * back to the CartItem, capped at the good's stock, and checkboxes appear only when type is "0".
 */
package com.dorsario.wyyf.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.zby.bean.CartItem;
import com.dorsario.wyyf.fragment.activity.zby.utils.StringUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class CartAndGoodsItemAdapter extends BaseAdapter {
	private List<CartItem> list;

	/**
	 * Sum of qty × price over checked rows, changed only step by step on each click, so it holds
	 * the quantity as it was at click time; static, so shared across adapters.
	 */
	private static double curPrice = 0;
	/**
	 * Holder of the row last bound in getView; each listener keeps the holder it was given rather
	 * than reading this field later.
	 */
	private ViewHolder holder = null;
	private LayoutInflater mInflater;
	private Context mContext;
	private String type;
	private List<Bitmap> bits;
	
	/**
	 * Position to checked flag, read elsewhere through getIsSelected. getView unboxes
	 * isSelected.get(position), so an entry for every position 0..size-1 must exist.
	 */
	public static HashMap<Integer, Boolean> isSelected;
	
	
	public CartAndGoodsItemAdapter(Context mContext, List<CartItem> list,String type,List<Bitmap> bits) {
		this.list = list;
		this.bits=bits;
		this.mContext = mContext;
		this.type = type;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new map replaces any earlier one, with every row unchecked.
		isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
			
		}
	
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final int index = position;
		View view = convertView;
		if (view == null) {
			
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.cart_goods_item_activity, parent, false);
			holder.rel_info = (RelativeLayout) view.findViewById(R.id.rel_info);
			holder.num_edit = (LinearLayout) view.findViewById(R.id.num_edit);
			holder.sum_price = (LinearLayout) view.findViewById(R.id.sum_price);
			holder.desc = (TextView) view.findViewById(R.id.goods_desc);
			holder.price = (TextView) view.findViewById(R.id.price);
			holder.num = (TextView) view.findViewById(R.id.num);
			holder.sumprice = (TextView) view.findViewById(R.id.itemPrice);
			holder.type = (TextView) view.findViewById(R.id.price01);
			holder.cb = (CheckBox) view.findViewById(R.id.cb);
			holder.add =(Button) view.findViewById(R.id.add);
			holder.minus =(Button) view.findViewById(R.id.minus);
			holder.nums = (EditText) view.findViewById(R.id.nums);
			holder.goods_image = (ImageView) view.findViewById(R.id.goods_image);			
			// The EditText is tagged with its current position on both inflate and reuse, so the
			// text watcher reads the row it is now bound to rather than the one it was inflated
			// for.
			holder.nums.setTag(position);
			view.setTag(holder);
		} else{
			holder = (ViewHolder)view.getTag();
			holder.nums.setTag(position);
		}
		if(list.get(position).isEdit()){
			holder.rel_info.setVisibility(View.GONE);
			holder.sum_price.setVisibility(View.GONE);
			holder.num_edit.setVisibility(View.VISIBLE);
			holder.minus.setOnClickListener(new CartMinusOnClickListener(holder,position));
			holder.add.setOnClickListener(new CartAddOnClickListener(holder,position));
			// Text is accepted only when numeric, and a blank stock counts as 0. Values above
			// stock are clamped: with stock 5, typing 8 stores 5 while typing 3 stores 3. Only the
			// CartItem changes; the field keeps the typed text.
			holder.nums.addTextChangedListener(new CustTextWatch(holder){

				@Override
				public void afterTextChanged(Editable editable, ViewHolder holder) {
					int pos = (Integer) holder.nums.getTag();
					if(StringUtil.isNotBlank(editable.toString())&&StringUtil.isNumber(editable.toString())){		
						String stock = list.get(pos).getGood().getStock();
						if(!StringUtil.isNotBlank(stock)){
							stock="0";
						}
						if(index<list.size()&&Integer.valueOf(editable.toString())<=Integer.valueOf(stock)){
							list.get(pos).setQty(Integer.valueOf(editable.toString()));
					 	}
						else if(index<list.size()&&Integer.valueOf(editable.toString())>Integer.valueOf(stock)){
							list.get(pos).setQty(Integer.valueOf(stock));
						}
					}
					
				}
				
			});
			// Setting the text after the watcher is attached also fires afterTextChanged, writing
			// the same qty back to the item.
			holder.nums.setText(String.valueOf(list.get(position).getQty()));
			
		}else{
			holder.rel_info.setVisibility(View.VISIBLE);
			holder.sum_price.setVisibility(View.VISIBLE);
			holder.num_edit.setVisibility(View.GONE);
		}
		if (type!=null&&type.equals("0")) {

			holder.cb.setChecked(isSelected.get(position));
			holder.cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox c = (CheckBox) v;
					isSelected.put(index, c.isChecked());
					// Price is parsed from the good's price string; e.g. qty 2 at "9.50" adds 19.0
					// when checked and subtracts 19.0 when unchecked.
					double price = Double.valueOf(list.get(index).getGood()
							.getPrice());
					if (c.isChecked()) {
						 curPrice += list.get(index).getQty() * price;
					} else {
						 curPrice -= list.get(index).getQty() * price;
					}
					// True only if every position up to list.size() is checked; an empty list
					// gives true.
					boolean isChildAllSeleted = true;
					for(int i = 0;i<list.size();i++){
						if(isSelected.get(i)==false){
							isChildAllSeleted=false;
						}
					}
					Intent mIntent = new Intent("com.WYYF.PRICE");
					mIntent.putExtra("price", curPrice);
					mIntent.putExtra("isAllSeleted",isChildAllSeleted);
					mContext.sendBroadcast(mIntent);
				}
			});
			}else{
			holder.cb.setVisibility(View.GONE);
		}
		
		
		
		// Images match rows by position; a missing or null bitmap falls back to img_default, while
		// a null or empty image list leaves the image view as it was.
		if(bits!=null&&bits.size()>0){
			if(position<bits.size()&&bits.get(position)!=null){
				holder.goods_image.setImageBitmap(bits.get(position));
			}else{
				holder.goods_image.setImageResource(R.drawable.img_default);
			}
		}
		holder.desc.setText(list.get(position).getGood().getGoodName());
		holder.num.setText(String.valueOf(list.get(position).getQty()));
		int qty = list.get(position).getQty();
		String price = list.get(position).getGood().getPrice();
		// Row total is qty × price formatted with the pattern #0.00, e.g. 3 × "2.5" shows "7.50".
		double sumprice = qty*Double.valueOf(price);
		holder.price.setText("￥" + list.get(position).getGood().getPrice());	
		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.applyPattern("#0.00");
		holder.sumprice.setText("￥"+decimalFormat.format(sumprice));
		return view;
	}

	public class ViewHolder {
		public TextView desc;
		public TextView type;
		public Button add;
		public Button minus;
		public ImageView goods_image;
		public EditText nums;
		public RelativeLayout rel_info;
		public LinearLayout num_edit;
		public LinearLayout sum_price;
		public TextView stock;
		public TextView price;
		public TextView num;
		public TextView sumprice;
		public CheckBox cb;
	}


	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}


	
	/**
	 * Decrements the typed quantity but never below 1, and blank text becomes 1. It changes only
	 * the EditText; the row's text watcher then writes the value into the CartItem.
	 */
	public class CartMinusOnClickListener implements View.OnClickListener{
		private ViewHolder holder = null;
		private int index;
		public CartMinusOnClickListener(ViewHolder holder,int position){
			this.holder = holder;
			this.index = position;
		}
		@Override
		public void onClick(View view) {
			if(StringUtil.isNotBlank(holder.nums.getText().toString())){
				int num = Integer.valueOf(holder.nums.getText().toString());
				
				if(num>1){	
					num = num-1;
					holder.nums.setText(String.valueOf(num));
				}else{
					holder.nums.setText("1");
				}
			}else{
				holder.nums.setText("1");
			}
		}
		
	}
	/**
	 * Increments up to the good's stock, with a blank stock counted as 0; at or above stock the
	 * text is set to the stock itself, so stock 4 with 4 typed stays 4. Blank text becomes 1. The
	 * new value reaches the CartItem through the text watcher.
	 */
	public class CartAddOnClickListener implements View.OnClickListener{
		private ViewHolder holder = null;
		private int index;
		public CartAddOnClickListener(ViewHolder holder,int position){
			this.holder = holder;
			this.index = position;
		}
		@Override
		public void onClick(View view) {
			if(StringUtil.isNotBlank(holder.nums.getText().toString())){
				int num = Integer.valueOf(holder.nums.getText().toString());
				int stock=0;
				if(StringUtil.isNotBlank(list.get(index).getGood().getStock())){
					stock = Integer.valueOf(list.get(index).getGood().getStock());
				} 
				       
				if(num<stock){
					num = num+1;
					holder.nums.setText(String.valueOf(num));
				}else{
					holder.nums.setText(String.valueOf(stock));
				}
			}else{
				holder.nums.setText("1");
			}
		}
		
	}
	
	 
	 /**
	  * Zeroes the running total and, if a map exists, refills it with size unchecked entries,
	  * keeping positions aligned with a changed cart.
	  */
	 public static void reInitSelected(int size){
			curPrice = 0;
			if(isSelected!=null){
				isSelected.clear();
				for(int j=0;j<size;j++){
					isSelected.put(j, false);
				}
			}
		 	
	  }

	
	public List<CartItem> getCarts() {
		return list;
	}

	/**
	 * Replaces both lists and redraws; isSelected and curPrice are left as they are, while getView
	 * still expects a map entry for each position.
	 */
	public void addResult(List<CartItem> result,List<Bitmap> imgs) {
		list = result;
		bits=imgs;
		notifyDataSetChanged();
	}

	/**
	 * Removes items whose good id equals the good id of any item passed in, then zeroes the total
	 * and rebuilds isSelected with one unchecked entry per remaining item.
	 */
	public void deleteID(List<CartItem> ids){
		for(int i = 0;i<ids.size();i++){
			for(int j= 0;j<list.size();j++){
				if(list.get(j).getGood().getId().equals(ids.get(i).getGood().getId())){
					list.remove(j);
				}
			}
		}
		curPrice = 0;
		isSelected.clear();
		for(int k=0;k<list.size();k++){
			isSelected.put(k, false);
		}
		notifyDataSetChanged();
	}

	public void setData(List<CartItem> list){
		this.list = list;
	}
	/**
	 * Clears in place, so the list objects handed to the constructor or addResult are emptied as
	 * well.
	 */
	public void clearData(){
		list.clear();
		bits.clear();
	}
	
	public static double getCurPrice() {
		return curPrice;
	}

	public static void setCurPrice(double curPrice) {
		CartAndGoodsItemAdapter.curPrice = curPrice;
	}
	/**
	 * Wraps TextWatcher so the callback also receives the holder given at construction; only
	 * afterTextChanged is forwarded, and the other two callbacks do nothing.
	 */
	private abstract class CustTextWatch implements TextWatcher {
		private ViewHolder mViewHolder;
		public CustTextWatch(ViewHolder holder){
			this.mViewHolder = holder;
		}
		@Override
		public void afterTextChanged(Editable editable) {
			afterTextChanged(editable,mViewHolder);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		public abstract void afterTextChanged(Editable editable, ViewHolder holder);
	}
	
}
