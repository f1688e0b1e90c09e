/*
 * Shows a paged list of Order records in the myorders_item_activity layout and wires per-row
 * actions from each order's status string. Status "1" offers a delete button and a pay button that
 * opens Pay2Activity. Delete asks for confirmation, then posts the order number with the stored
 * login flag to a delete service. Status "7" offers a refund button that opens
 * GoodsPublishTuiKuanActivity. Paging is tracked by currentPage, which addRecord advances and
 * clearData resets to 1, next to a fixed pageCount of 20 exposed through getPageCount. Server
 * replies are parsed as JSON with success and msg fields and reported with a Toast.
 */
package com.dorsario.wyyf.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.Pay2Activity;
import com.dorsario.wyyf.fragment.activity.zby.activity.GoodsPublishEvaluateActivity;
import com.dorsario.wyyf.fragment.activity.zby.activity.GoodsPublishTuiKuanActivity;
import com.dorsario.wyyf.fragment.activity.zby.bean.Order;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.JsonUtil;
import com.dorsario.wyyf.model.UserInfo;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsOrderItemAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts as an empty list so getCount works before any data arrives; setData replaces the
	 * reference.
	 */
	private List<Order> list = new ArrayList<Order>();
	/**
	 * Starts at 1 and rises by one for each non-null batch passed to addRecord; after two such
	 * calls it reads 3, and clearData sets it back to 1.
	 */
	private int currentPage = 1;
	private int pageCount = 20;
	String input;

	public GoodsOrderItemAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		ViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.myorders_item_activity,
					parent, false);
			holder.orderNum = (TextView) convertView
					.findViewById(R.id.orderNum);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.name = (TextView) convertView
					.findViewById(R.id.receiveName);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.btn_wl = (TextView) convertView.findViewById(R.id.btn);
			holder.btn_delete = (TextView) convertView.findViewById(R.id.btn_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.orderNum.setText("订单编号:" + list.get(position).getOrderNum());
		holder.date.setText(list.get(position).getOrderDate());
		holder.name.setText(list.get(position).getReceiveName());
		holder.address
				.setText("收货地址:" + list.get(position).getFullAddress());
		holder.phone.setText(list.get(position).getPhone());
		holder.price.setText("总价:￥" + list.get(position).getSumPrice());

		// Every branch sets the visibility of both buttons, so a recycled row never keeps buttons
		// from an earlier status. A status outside "1" to "8" leaves the type text and buttons as
		// the recycled row had them, and a null status throws.
		String type = list.get(position).getStatus();// (1待支付，2待配送，3待收货，4已完成，5退货中，6已退款，7已支付，8退款中)
		if (type.equals("1")) {
			holder.type.setText("待支付");
			holder.btn_delete.setVisibility(View.VISIBLE);
			// Listeners are created on each bind so they capture the row's current position.
			holder.btn_delete
					.setOnClickListener(new DeleteOnClikListener(position));
			holder.btn_wl.setVisibility(View.VISIBLE);
			holder.btn_wl.setText("支付");
			holder.btn_wl.setOnClickListener(new PaidOnClickListener(position));
		} else if (type.equals("2")) {
			holder.type.setText("待配送");
			holder.btn_wl.setVisibility(View.GONE);
			holder.btn_delete.setVisibility(View.GONE);
		} else if (type.equals("3")) {
			holder.type.setText("待收货");
			holder.btn_wl.setVisibility(View.GONE);
			holder.btn_delete.setVisibility(View.GONE);
		} else if (type.equals("4")) {
			holder.type.setText("已完成");
			holder.btn_wl.setVisibility(View.GONE);
			holder.btn_delete.setVisibility(View.GONE);
		} else if (type.equals("5")) {
			holder.type.setText("退货中");
			holder.btn_wl.setVisibility(View.GONE);
			holder.btn_delete.setVisibility(View.GONE);
		} else if (type.equals("6")) {
			holder.type.setText("已退款");
			holder.btn_wl.setVisibility(View.GONE);
			holder.btn_delete.setVisibility(View.GONE);
		} else if (type.equals("7")) {
			holder.type.setText("已支付");
			// Status "7" reuses btn_wl as the refund button, with a listener that opens the refund
			// screen.
			holder.btn_wl.setText("退款");
			holder.btn_wl.setVisibility(View.VISIBLE);
			holder.btn_delete.setVisibility(View.GONE);
			holder.btn_wl.setOnClickListener(new OrderMangerOnClickListener(
					position));
		} else if (type.equals("8")) {
			holder.type.setText("退款中");
			holder.btn_wl.setVisibility(View.GONE);
			holder.btn_delete.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView orderNum;
		public TextView date;
		public TextView type;
		public TextView name;
		public TextView address;
		public TextView phone;
		public TextView price;
		public TextView btn_wl;
		public TextView btn_delete;

	}

	/**
	 * Reads the saved user JSON from the wyyf_loginInfo preferences and sends the order number and
	 * login flag as one "json" form field. It then reports the server result. The adapter's list
	 * is left unchanged here, so the row stays until the caller reloads or calls remove.
	 */
	private void delete(int index) {
		SharedPreferences sp = mContext.getSharedPreferences("wyyf_loginInfo",
				Context.MODE_PRIVATE);
		String userInfoJson = sp.getString("userInfo", "");
		Gson gson = new Gson();
		// If useringo is null, getLoginflag throws inside the try below; the exception is only
		// printed and the request is posted without the json field.
		UserInfo useringo = gson.fromJson(userInfoJson, UserInfo.class);
		RequestParams params = new RequestParams();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("bh_st_ddnum", list.get(index).getOrderNum());
			map.put("loginflag", useringo.getLoginflag());
			// The map is serialized through JsonUtil and sent under the form key "json".
			String jsons = JsonUtil.setJosn(map).toString();
			params.put("json", jsons);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The post returns at once; the outcome is handled later in the callbacks below.
		HttpUtil.post("https://www.orders-backend.example/services/deleteOrder", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							Log.i("thufg",
									new String(responseBody, getCharset()));
							// The body is decoded with the handler's charset. A reply lacking
							// success or msg throws JSONException, which is only printed, so no
							// Toast appears.
							JSONObject jsonObject = new JSONObject(new String(
									responseBody, getCharset()));
							boolean success = jsonObject.getBoolean("success");
							String msg = jsonObject.getString("msg");
							if (success) {
								Toast.makeText(mContext, "删除订单成功",
										Toast.LENGTH_SHORT).show();

							} else {
								Toast.makeText(mContext, msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A transport error or non-success HTTP status shows the generic
						// load_dialog_fwf message.
						Toast.makeText(mContext, R.string.load_dialog_fwf,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Posts the order number as "orderNo" and hands the decoded body to onSuccessGetInfo; a failed
	 * request shows load_dialog_fwf.
	 */
	private void comment(int index) {

		RequestParams params = new RequestParams();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderNo", list.get(index).getOrderNum());
			String jsons = JsonUtil.setJosn(map).toString();
			params.put("json", jsons);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.post("https://www.orders-backend.example/services/refundApply", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							onSuccessGetInfo(new String(responseBody,
									getCharset()));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(mContext, R.string.load_dialog_fwf,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * A null or empty body counts as failure. Otherwise the JSON success flag picks between a
	 * fixed success message and the server's msg, and malformed JSON is only printed.
	 */
	private void onSuccessGetInfo(String str) {
		if (str == null || "".equals(str)) {
			Toast.makeText(mContext, "申请退款失败", Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(str);
			boolean success = jsonObject.getBoolean("success");
			String msg = jsonObject.getString("msg");
			if (success) {
				Toast.makeText(mContext, "申请退款成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void setData(List<Order> list) {
		this.list = list;
	}

	/**
	 * A null batch is ignored and does not advance currentPage. An empty list still advances it
	 * and refreshes the view.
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
	 * True once the adapter holds at least num orders; with 40 loaded, isFullLoaded(40) is true
	 * and isFullLoaded(41) is false.
	 */
	public boolean isFullLoaded(int num) {
		return num <= list.size();
	}

	public boolean isHasData() {
		// Guards against a null list, which setData can install.
		return list != null && list.size() != 0;
	}

	/**
	 * Removes by position and refreshes; an index outside 0..size-1 throws
	 * IndexOutOfBoundsException.
	 */
	public void remove(int index) {
		list.remove(index);
		notifyDataSetChanged();
	}

	/**
	 * Opens the evaluation screen, passing the order's id as the "goodId" extra.
	 */
	public class QueryWLOnClickListener implements View.OnClickListener {
		private int index;

		public QueryWLOnClickListener(int postion) {
			this.index = postion;
		}

		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent(mContext,
					GoodsPublishEvaluateActivity.class);
			mIntent.putExtra("goodId", list.get(index).getId());
			mContext.startActivity(mIntent);

		}
	}

	/**
	 * Passes the order's total price, the fixed body "goods" and the order number to Pay2Activity.
	 */
	public class PaidOnClickListener implements View.OnClickListener {
		private int index;

		public PaidOnClickListener(int postion) {
			this.index = postion;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, Pay2Activity.class);
			intent.putExtra("price", list.get(index).getSumPrice());
			intent.putExtra("body", "goods");
			intent.putExtra("order", list.get(index).getOrderNum());
			mContext.startActivity(intent);
		}

	}

	public class DeleteOnClikListener implements View.OnClickListener {
		private int index;

		public DeleteOnClikListener(int postion) {
			this.index = postion;
		}

		@Override
		public void onClick(View v) {

			// The negative button runs delete(index), while the positive button only dismisses the
			// dialog.
			new AlertDialog.Builder(mContext).setMessage("确认删除订单")
					.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setNegativeButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							delete(index);

						}
					}).show();
		}
	}

	/**
	 * Sends the order's total as "price" and its number as "orderNo" to
	 * GoodsPublishTuiKuanActivity.
	 */
	public class OrderMangerOnClickListener implements View.OnClickListener {
		private int index;

		public OrderMangerOnClickListener(int postion) {
			this.index = postion;
		}

		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent(mContext,
					GoodsPublishTuiKuanActivity.class);
			mIntent.putExtra("price", list.get(index).getSumPrice());
			mIntent.putExtra("orderNo", list.get(index).getOrderNum());
			mContext.startActivity(mIntent);
		}
	}
}
