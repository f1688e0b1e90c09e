/*
 * Binds a list of CartItem rows to the order_item_activity layout, one row per item, with a
 * parallel list of Bitmaps matched by position for the thumbnails. The type string given at
 * construction picks the row mode: "0" shows the stock count, while "4" or "7" show a review
 * button for goods whose plnum is 0. That button opens GoodsPublishEvaluateActivity with the
 * good's id. ViewHolder caches each row's views on the recycled convertView, so findViewById runs
 * once per inflated row.
 */
package com.dorsario.wyyf.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.zby.activity.GoodsPublishEvaluateActivity;
import com.dorsario.wyyf.fragment.activity.zby.bean.CartItem;

import java.util.List;

public class GoodsOrderAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Backing rows. getCount, getView and the click listener all read this same reference. setData
     * swaps what they see, and clearData empties it in place. The constructor keeps the caller's
     * list rather than a copy, so clearing also empties the caller's list.
     */
    private List<CartItem> list;
    /**
     * Thumbnails matched to list by index. May be null or shorter than list, and getView tolerates
     * both.
     */
    private List<Bitmap> bits;
    /**
     * Row mode, compared with equals against "0", "4" and "7". A null type makes getView throw
     * NullPointerException.
     */
    private String type;

    public GoodsOrderAdapter(Context context, List<CartItem> list, String type, List<Bitmap> bit) {
        this.list = list;
        this.bits = bit;
        this.type = type;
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
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflate and look up views only for a fresh row; a recycled row carries its holder in its
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.order_item_activity,
                    parent, false);
            holder.desc = (TextView) convertView
                    .findViewById(R.id.order_desc);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.num = (TextView) convertView.findViewById(R.id.num);
            holder.stock = (TextView) convertView.findViewById(R.id.stock);
            holder.btn = (Button) convertView.findViewById(R.id.btn);
            holder.goods_image = (ImageView) convertView
                    .findViewById(R.id.order_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Mode "0" displays the stock and leaves the button as it is; every other mode hides the
        // stock line.
        if (type.equals("0")) {
            holder.stock.setText("库存:" + list.get(position).getGood().getStock());
        } else {
            holder.stock.setVisibility(View.GONE);
            int plnum = list.get(position).getGood().getPlnum();// 评价状态
            // Modes "7" and "4" with plnum 0 get the review button. For example, type "4" with
            // plnum 2 falls to the else branch and hides it.
            if (type.equals("7") && plnum == 0) {
                holder.btn.setVisibility(View.VISIBLE);
                holder.btn.setText("去评价");
                // A new listener is set on every bind, so a recycled button points at the current
                // position rather than the row it first showed.
                holder.btn.setOnClickListener(new OrderDetailOnClickListener(position));
            } else if (type.equals("4") && plnum == 0) {
                holder.btn.setVisibility(View.VISIBLE);
                holder.btn.setText("去评价");
                holder.btn.setOnClickListener(new OrderDetailOnClickListener(position));
            } else {
                holder.btn.setVisibility(View.GONE);
            }
        }
        // Images are applied only when bits has at least one entry. With bits of size 2 and
        // position 3, the row gets img_default.
        if (bits != null && bits.size() > 0) {
            if (position < bits.size() && bits.get(position) != null) {
                holder.goods_image.setImageBitmap(bits.get(position));
            } else {
                holder.goods_image.setImageResource(R.drawable.img_default);
            }
        }
        holder.desc
                .setText(list.get(position).getGood().getGoodName());
        holder.price.setText("￥"
                + list.get(position).getGood().getPrice());
        // Qty goes through String.valueOf because setText(int) would treat the number as a string
        // resource id.
        holder.num.setText(String.valueOf(list.get(position).getQty()));
        return convertView;
    }

    public List<CartItem> getCarts() {
        return list;
    }

    public void setData(List<CartItem> list) {
        this.list = list;
    }

    /**
     * Empties the list in place without notifying observers, so the view refreshes only after
     * notifyDataSetChanged.
     */
    public void clearData() {
        list.clear();
    }

    public class ViewHolder {
        public TextView desc;
        public ImageView goods_image;
        public TextView price;
        public TextView stock;
        public TextView num;
        public Button btn;

    }

    /**
     * Captures the row position at bind time; onClick reads list at that index when tapped, so
     * that entry must still be present.
     */
    public class OrderDetailOnClickListener implements View.OnClickListener {
        private int index;

        public OrderDetailOnClickListener(int postion) {
            this.index = postion;
        }

        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent(mContext, GoodsPublishEvaluateActivity.class);
            // The good's id travels as the "goodId" extra for the evaluation screen.
            mIntent.putExtra("goodId", list.get(index).getGood().getId());

            mContext.startActivity(mIntent);

        }

    }

}
