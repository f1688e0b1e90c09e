/*
 * Backs one of three home-page lists, fixed by the type passed to the constructor. The three lists
 * are goods with a quantity editor and cart button, timed flash-sale items, and items with old and
 * new price and a buy button. Type never changes after construction, so every recycled row has the
 * layout this adapter inflates, and getView fills only the holder fields that layout owns.
 * Quantity edits are clamped to stock and written into the shared Good list, cart presses
 * broadcast the good, and buy buttons open GoodsDetailActivity. setData, addRecord and clearData
 * page the data in, and currentPage counts the loaded batches.
 */
package com.dorsario.wyyf.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.zby.activity.GoodsDetailActivity;
import com.dorsario.wyyf.fragment.activity.zby.bean.Good;
import com.dorsario.wyyf.fragment.activity.zby.utils.DateTimeUtils;
import com.dorsario.wyyf.fragment.activity.zby.utils.ImageLoader;
import com.dorsario.wyyf.fragment.activity.zby.utils.StringUtil;
import com.dorsario.wyyf.fragment.activity.zby.view.CustomDigitalClock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GoodsItemAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * setData replaces this with the caller's own list; it can become null that way, which
     * getCount, getItem and isHasData handle.
     */
    private List<Good> list = new ArrayList<Good>();

    private LayoutInflater mInflater;
    private boolean mBusy = false;

    /**
     * Starts at 1, rises by one for each non-null addRecord batch, and returns to 1 in clearData;
     * pageCount stays 10 for callers to read.
     */
    private int currentPage = 1;
    private int pageCount = 10;

    private ImageLoader mImageLoader;

    // 0代表首页商品
    // 1代表首页秒杀
    // 2代表首页热门
    private String type;

    /**
     * type must be non-null because getView calls type.equals on it; any value other than "0" and
     * "1" gets the third layout.
     */
    public GoodsItemAdapter(Context context, String type) {
        this.type = type;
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

        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed Integer 0, not a Good, while no list is set.
        return list == null ? 0 : list.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) { // 创建显示的选项
        final int index = position;
        ViewHolder holder;
        // Only the type "0" layout has the quantity controls, so nums stays null for the other
        // types, and its tag is refreshed on reuse only for type "0".
        if (convertView == null) {
            holder = new ViewHolder();
            if (type.equals("0")) {
                convertView = mInflater.inflate(R.layout.goods_item_activity, parent, false);
                holder.goods_image = (ImageView) convertView.findViewById(R.id.goods_image);
                holder.desc = (TextView) convertView.findViewById(R.id.goods_desc);
                holder.newprice = (TextView) convertView.findViewById(R.id.goods_new_price);
                holder.add = (ImageView) convertView.findViewById(R.id.goods_add);
                holder.minus = (ImageView) convertView.findViewById(R.id.goods_minus);
                holder.nums = (EditText) convertView.findViewById(R.id.goods_nums);
                holder.cart = (ImageView) convertView.findViewById(R.id.goods_cart);
                // The tag tracks the row's current position, so the quantity watcher, which fires
                // later, knows which Good to update.
                holder.nums.setTag(position);
            } else if (type.equals("1")) {
                convertView = mInflater.inflate(R.layout.xsqg_item_activity, parent, false);
                holder.goods_image = (ImageView) convertView.findViewById(R.id.xsqg_image);
                holder.desc = (TextView) convertView.findViewById(R.id.xsqg_desc);
                holder.newprice = (TextView) convertView.findViewById(R.id.xsqg_new_price);
                holder.oldprice = (TextView) convertView.findViewById(R.id.xsqg_old_price);
                holder.textBtn = (TextView) convertView.findViewById(R.id.textBtn);

                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.timer = (CustomDigitalClock) convertView.findViewById(R.id.timer);
                holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
                // The strike-through is set once per inflated view and stays on the paint when the
                // view is reused.
                holder.oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                convertView = mInflater.inflate(R.layout.home_page_item_activity, parent, false);
                holder.goods_image = (ImageView) convertView.findViewById(R.id.page_image);
                holder.desc = (TextView) convertView.findViewById(R.id.page_desc);
                holder.newprice = (TextView) convertView.findViewById(R.id.page_new_price);
                holder.oldprice = (TextView) convertView.findViewById(R.id.page_old_price);
                holder.textBtn = (TextView) convertView.findViewById(R.id.textBtn);
                holder.oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            if (type.equals("0")) {
                holder.nums.setTag(position);
            }
        }

        String url = "http://www.shop.example/" + list.get(position).getGoodsUrl();
        // The placeholder goes in first, so a recycled row does not keep showing the previous
        // good's image until ImageLoader sets the new one.
        holder.goods_image.setImageResource(R.drawable.img_default);
        if (!mBusy) {
            mImageLoader.DisplayImage(url, holder.goods_image, false); // 载入图片
        } else {
            mImageLoader.DisplayImage(url, holder.goods_image, false);
        }
        if (type.equals("0")) {
            holder.minus.setOnClickListener(new CartMinusOnClickListener(
                    holder));
            holder.add
                    .setOnClickListener(new CartAddOnClickListener(holder, position));
            holder.cart.setOnClickListener(new CartOnClickListener(holder, position));
            // Typed text is clamped to stock and stored as the Good's qty: with stock "5", typing
            // 8 stores 5 and typing 3 stores 3. Blank stock counts as 0, so any number stores 0.
            // Blank or non-numeric text leaves qty unchanged.
            holder.nums.addTextChangedListener(new CustTextWatch(holder) {

                @Override
                public void afterTextChanged(Editable s, ViewHolder holder) {
                    int p = (Integer) holder.nums.getTag();
                    if (StringUtil.isNotBlank(s.toString()) && StringUtil.isNumber(s.toString())) {
                        String stock = list.get(p).getStock();
                        if (!StringUtil.isNotBlank(stock)) {
                            stock = "0";
                        }
                        if (index < list.size() && Integer.valueOf(s.toString()) <= Integer.valueOf(stock)) {
                            list.get(p).setQty(Integer.valueOf(s.toString()));
                        } else if (index < list.size() && Integer.valueOf(s.toString()) > Integer.valueOf(stock)) {
                            list.get(p).setQty(Integer.valueOf(stock));
                        }
                    }
                }
            });
            // These setText calls come after the watcher is attached, so the quantity setText
            // below also runs it; e.g. qty 0 shown as "1" becomes qty 1 when stock is at least 1.
            holder.desc.setText(list.get(position).getGoodName());
            holder.newprice.setText("￥" + list.get(position).getPrice());
            // A reused row shows this item's quantity, or the layout's 1 while it has none.
            holder.nums.setText(list.get(position).getQty() > 0 ? String.valueOf(list.get(position).getQty()) : "1");
        } else if (type.equals("1")) {
            holder.desc.setText(list.get(position).getGoodName());
            holder.newprice.setText("￥" + list.get(position).getPrice());
            holder.oldprice.setText("￥" + list.get(position).getOuterPrice());
            // A sale row needs both times; if either is blank the row shows as ended. Otherwise
            // the current time picks one of three states. E.g. for a 10:00 start and 12:00 end,
            // 11:00 is running, 9:00 is not started, and 12:00 or later is ended, since the end is
            // exclusive.
            if (StringUtil.isNotBlank(list.get(position).getTj_starttime()) && StringUtil.isNotBlank(list.get(position).getTj_endtime())) {
                Date startDate = DateTimeUtils.strDateTime2Date(list.get(position).getTj_starttime());
                Date endDate = DateTimeUtils.strDateTime2Date(list.get(position).getTj_endtime());
                long start = startDate.getTime();
                long end = endDate.getTime();
                long now = System.currentTimeMillis();
                // Every branch sets the timer visibility, background, label and button, and either
                // sets or clears the listener, so a recycled row carries nothing over from its
                // last good.
                if (start <= now && end > now) {
                    holder.timer.setVisibility(View.VISIBLE);
                    holder.linear.setBackgroundResource(R.drawable.qxy_item_red);
                    holder.text.setText("已经开抢");
                    // The clock counts down to the end time; both listener callbacks do nothing
                    // here.
                    holder.timer.setEndTime(end);
                    holder.timer.setClockListener(new CustomDigitalClock.ClockListener() {

                        @Override
                        public void timeEnd() {
                        }

                        @Override
                        public void remainFiveMinutes() {
                        }

                    });

                    // Only the exact string "0" counts as sold out; a blank value or any other
                    // string shows the buy button.
                    String stock = list.get(position).getStock();
                    if ("0".equals(stock)) {
                        holder.textBtn.setText("已抢光");
                        holder.textBtn.setBackgroundResource(R.drawable.btn_yzm_fs);
                        holder.textBtn.setOnClickListener(null);
                    } else {
                        holder.textBtn.setText("马上抢");
                        holder.textBtn.setBackgroundResource(R.drawable.btn_order);
                        holder.textBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The good is read from the list at click time, by the position
                                // captured at bind time.
                                Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                                intent.putExtra("id", list.get(position).getId());
                                intent.putExtra("goodname", list.get(position).getGoodName());
                                intent.putExtra("type", "1");
                                mContext.startActivity(intent);
                            }
                        });
                    }
                } else if (start > now) {
                    holder.timer.setVisibility(View.INVISIBLE);
                    holder.linear.setBackgroundResource(R.drawable.qxy_item_yellow);
                    holder.text.setText("还未开始");
                    // A reused row gets the layout's plain button back, with no listener.
                    holder.textBtn.setText("马上抢");
                    holder.textBtn.setBackgroundResource(0);
                    holder.textBtn.setOnClickListener(null);
                } else {
                    holder.timer.setVisibility(View.INVISIBLE);
                    holder.linear.setBackgroundResource(R.drawable.qxy_item_yellow);
                    holder.text.setText("活动结束");
                    holder.textBtn.setText("已结束");
                    holder.textBtn.setBackgroundResource(R.drawable.btn_yzm_fs);
                    holder.textBtn.setOnClickListener(null);
                }
            } else {
                holder.timer.setVisibility(View.INVISIBLE);
                holder.linear.setBackgroundResource(R.drawable.qxy_item_yellow);
                holder.text.setText("活动结束");
                holder.textBtn.setText("已结束");
                holder.textBtn.setBackgroundResource(R.drawable.btn_yzm_fs);
                holder.textBtn.setOnClickListener(null);
            }

        } else {
            // The button's look depends only on stock, and only the exact string "0" shows as sold
            // out.
            holder.desc.setText(list.get(position).getGoodName());
            holder.newprice.setText("￥" + list.get(position).getPrice());
            holder.oldprice.setText("￥" + list.get(position).getOuterPrice());
            String stock = list.get(position).getStock();
            if ("0".equals(stock)) {
                holder.textBtn.setText("已抢光");
                holder.textBtn.setBackgroundResource(R.drawable.btn_yzm_fs);
                holder.textBtn.setClickable(false);
            } else {
                holder.textBtn.setText("马上抢");
                holder.textBtn.setBackgroundResource(R.drawable.btn_order);
                holder.textBtn.setClickable(true);
            }
            // The listener is attached in both stock states. It opens GoodsDetailActivity with the
            // id and type "1", but unlike the flash-sale button it passes no goods name.
            holder.textBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                    intent.putExtra("id", list.get(position).getId());
                    intent.putExtra("type", "1");
                    mContext.startActivity(intent);
                }
            });
        }
        return convertView;
    }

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

    /**
     * Removes the row at the given index and refreshes the view; the index must lie within the
     * list.
     */
    public void remove(int index) {
        this.list.remove(index);
        notifyDataSetChanged();
    }

    /**
     * 减成为数量
     */
    public class CartMinusOnClickListener implements View.OnClickListener {

        private ViewHolder holder = null;

        public CartMinusOnClickListener(ViewHolder holder) {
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

    /**
     * 加成为数量
     */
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
            // and 7 becomes 5. Blank stock counts as 0, so a press shows 0. Stock is read from the
            // list at click time, and a blank field becomes 1 without a stock check.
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

    /**
     * 添加到购物车
     */
    @SuppressLint("ShowToast")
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
            if (!StringUtil.isNotBlank(num)) {
                num = "1";
            }
            Intent mIntent = new Intent("com.WYYF.ADD.GOODS");
            mIntent.putExtra("good", list.get(index));
            mIntent.putExtra("num", num);

            mContext.sendBroadcast(mIntent);
        }
    }


    /**
     * Adapts TextWatcher to a callback that also gets the holder given at construction; only
     * afterTextChanged is forwarded.
     */
    private abstract class CustTextWatch implements TextWatcher {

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

    /**
     * Holds the views for all three layouts; each inflated row fills only the fields its layout
     * has, and the rest stay null.
     */
    public class ViewHolder {
        public ImageView goods_image;
        public TextView desc;
        public TextView newprice;
        public ImageView add;
        public ImageView minus;
        public EditText nums;
        public ImageView cart;
        public TextView oldprice;
        public TextView textBtn;
        public TextView text;
        public CustomDigitalClock timer;
        public LinearLayout linear;
    }
}
