/*
 * Renders payment records page by page. PagedAdapter supplies the item list and the page counters,
 * and getView fills one row per Paymentre with name, state, order number, amount, address and
 * date. Rows are reused through a ViewHolder whose TextViews xUtils injects once, when the row is
 * first inflated.
 */
package com.dorsario.wyyf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.model.Paymentre;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 付款记录列表，分页方式同MyListAdapter。
 */
public class MyPaymentAdapter extends PagedAdapter<Paymentre> {

	private Context mContext;

	public MyPaymentAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// On first use of a row, inflate it, let ViewUtils bind the annotated holder fields, and
		// store the holder as the tag so that reused rows skip the view lookups.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.finance_paymentitem, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rows read straight from the inherited items list, so position must be below its size as
		// reported by getCount.
		Paymentre pay = items.get(position);
		holder.txt_name.setText(pay.getBf_st_name());
		holder.txt_state.setText(pay.getPayState());
		holder.txt_orderno.setText("订单号：" + pay.getOrderNo());
		holder.txt_price.setText("金额：￥" + pay.getPricheAll());
		holder.txt_address.setText("地址：" + pay.getBf_st_address());
		// 日期已由PaymentreFragment格式化成文字
		holder.txt_date.setText("时间：" + pay.getBf_dt_addDate());

		return convertView;
	}

	/**
	 * Each field is bound by ViewUtils.inject from the id in its annotation, so these ids must
	 * match views in finance_paymentitem.
	 */
	private static class ViewHolder {

		@ViewInject(R.id.pay_name)
		private TextView txt_name;

		@ViewInject(R.id.pay_state)
		private TextView txt_state;

		@ViewInject(R.id.pay_orderno)
		private TextView txt_orderno;

		@ViewInject(R.id.pay_price)
		private TextView txt_price;

		@ViewInject(R.id.pay_address)
		private TextView txt_address;

		@ViewInject(R.id.pay_date)
		private TextView txt_date;

	}
}
