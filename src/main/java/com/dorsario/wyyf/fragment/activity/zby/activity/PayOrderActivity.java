/*
 * Builds the order confirmation screen from the cart items held by the application object and the
 * total passed in the launching intent, then submits them as a new order. The shipping address is
 * read from JSON saved in the "wyyf_cartaddress" preferences and can be replaced by a message to
 * setAddressHandler, which saves the new address back to the same file through the editor that
 * doPreResave opens at the end of onCreate. Confirming the dialog runs generateOrder only when an
 * address exists. That call posts the login flag, the address and one entry per cart item, and a
 * "true" reply opens Pay2Activity. Product images load in a background task before the list
 * adapter is set.
 */
package com.dorsario.wyyf.fragment.activity.zby.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.GoodsOrderAdapter;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.Pay2Activity;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.bean.Address;
import com.dorsario.wyyf.fragment.activity.zby.bean.CartItem;
import com.dorsario.wyyf.fragment.activity.zby.common.Global;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.ActivityUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.DateTimeUtils;
import com.dorsario.wyyf.fragment.activity.zby.utils.JsonUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.StringUtil;
import com.dorsario.wyyf.fragment.activity.zby.view.ListViewForScrollView;
import com.dorsario.wyyf.model.UserInfo;
import com.dorsario.wyyf.utils.CommonUtil;
import com.dorsario.wyyf.utils.MyApplication;
import com.dorsario.wyyf.utils.MyHintProgress;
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

/**
 * 订单信息提交
 */
public class PayOrderActivity extends BaseActivity {
    public static final String TAG = "PayOrderActivity";
    /**
     * Cart items taken from the application object in onCreate. The same list feeds the image
     * task, the adapter and the request body.
     */
    private List<CartItem> orders;
    private MyHintProgress progress;
    private ListViewForScrollView list;
    private Button pay;
    private Button cancel;
    private TextView sum;
    private TextView address;
    private TextView phone;
    private TextView receiveName;
    private TextView orderNum;
    private TextView orderDate;
    private TextView state;
    private ImageView add;
    private GoodsOrderAdapter adapter;
    private LinearLayout addrLinear;
    private MyApplication app;
    /**
     * Current shipping address. It is null until a saved address parses or setAddressHandler
     * builds one, and the confirm dialog refuses to submit while it is null.
     */
    private Address addr;
    /**
     * Stays null until doPreResave runs. setAddressHandler writes through it, so doPreResave has
     * to run before an address message arrives.
     */
    private SharedPreferences.Editor editor = null;
    /**
     * Bitmaps produced by the background task. They are handed to the adapter together with
     * orders.
     */
    private List<Bitmap> bits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_activity);
        progress = new MyHintProgress();
        list = (ListViewForScrollView) findViewById(android.R.id.list);
        pay = (Button) findViewById(R.id.pay);
        cancel = (Button) findViewById(R.id.cancel);
        sum = (TextView) findViewById(R.id.sum);
        address = (TextView) findViewById(R.id.addr);
        receiveName = (TextView) findViewById(R.id.receiveName);
        phone = (TextView) findViewById(R.id.phone);
        orderNum = (TextView) findViewById(R.id.orderNum);
        orderDate = (TextView) findViewById(R.id.orderDate);
        state = (TextView) findViewById(R.id.state);
        add = (ImageView) findViewById(R.id.addAddr);
        addrLinear = (LinearLayout) findViewById(R.id.linear_addr);

        setHeader("订单详情", R.id.header_title);
        setBack(this, R.id.backBtn);

        app = (MyApplication) getApplication();
        // Puts setAddressHandler in the application's handler map under TAG, so code that holds
        // the application object can post a new address to this screen.
        app.getHandlers().put(TAG, setAddressHandler);

        Intent intent = getIntent();
        // The "sum" extra is shown as given and not recomputed from orders. The same extra is
        // later sent as "price" to Pay2Activity.
        sum.setText("总价钱：" + intent.getStringExtra("sum"));
        // The current time is shown as the order date only and is not sent with the request.
        String date = DateTimeUtils.now2StrDateTime();
        orderDate.setText(date);
        state.setText("未支付");

        orders = app.getOrders();
        // With no items the image task is skipped, a toast is shown and the list never gets an
        // adapter.
        if (orders!=null&&orders.size()>0) {
            new OrdersImageLoadTask().execute();
        } else {
            Toast.makeText(PayOrderActivity.this, "获取订单商品信息失败", Toast.LENGTH_SHORT).show();
        }

        //填充获取预存收货人地址信息
        SharedPreferences shared = getSharedPreferences("wyyf_cartaddress", Context.MODE_PRIVATE);
        String addressStr = shared.getString("address", "");
        Gson gson = new Gson();
        // addr is non-null only when a saved address parses. Otherwise the address row keeps its
        // layout visibility and the pay dialog asks for an address first.
        addr = gson.fromJson(addressStr, Address.class);
        if (addr!=null) {
            addrLinear.setVisibility(View.VISIBLE);
            receiveName.setText(addr.getReceiveName());
            phone.setText(addr.getPhone());
            address.setText(addr.getFullAddress());
        }

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(PayOrderActivity.this)
                        .setTitle("")
                        .setMessage("确认提交订单?")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialogInterface, int i) {//添加"Yes"按钮
                                // Submission starts only from this button and only when an address
                                // is set. The other button just dismisses the dialog.
                                if (addr!=null) {
                                    generateOrder();
                                } else {
                                    showToast("请先添加收货地址");
                                }
                            }
                        })

                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Opens the tapped item's goods detail, passing the good's id and a fixed type
                // "1".
                CartItem cart = (CartItem) list.getItemAtPosition(arg2);

                Intent intent = new Intent(PayOrderActivity.this, GoodsDetailActivity.class);
                intent.putExtra("id", cart.getGood().getId());
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address editor. The address it produces comes back through
                // setAddressHandler, not through an activity result.
                ActivityUtil.next(PayOrderActivity.this, AddandEditAddressActivity.class);
            }
        });

        // Runs last in onCreate so the editor exists before any address message is handled.
        doPreResave();
    }

    /**
     * Opens an editor on the same preferences file that onCreate reads, so a saved address is
     * reloaded on the next launch of this screen.
     */
    private void doPreResave() {
        SharedPreferences MyPreferences = getSharedPreferences(
                "wyyf_cartaddress", Context.MODE_PRIVATE);
        editor = MyPreferences.edit();
    }

    /**
     * Each call builds a fresh Address from the message bundle, copying every non-blank field into
     * it and into the matching view. A blank field stays unset in addr, while its view keeps its
     * old text. The whole object is then committed as JSON under "address". Message.getData never
     * returns null, so even an empty message replaces addr and saves it.
     */
    @SuppressLint("HandlerLeak")
    private Handler setAddressHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            if (data!=null) {
                addrLinear.setVisibility(View.VISIBLE);
                addr = new Address();
                if (StringUtil.isNotBlank(data.getString("name"))) {
                    addr.setReceiveName(data.getString("name"));
                    receiveName.setText(data.getString("name"));
                }
                if (StringUtil.isNotBlank(data.getString("phone"))) {
                    addr.setPhone(data.getString("phone"));
                    phone.setText(data.getString("phone"));
                }
                if (StringUtil.isNotBlank(data.getString("address"))) {
                    addr.setFullAddress(data.getString("address"));
                    address.setText(data.getString("address"));
                }
                if (StringUtil.isNotBlank(data.getString("province"))) {
                    addr.setProvince(data.getString("province"));
                }
                if (StringUtil.isNotBlank(data.getString("city"))) {
                    addr.setCity(data.getString("city"));
                }
                if (StringUtil.isNotBlank(data.getString("district"))) {
                    addr.setDistrict(data.getString("district"));
                }

                Gson gson = new Gson();
                String jsonStr = gson.toJson(addr);
                editor.putString("address", jsonStr);
                editor.commit();
            }
        }

    };

    /**
     * 提交订单
     */
    private void generateOrder() {
        // Without a network only a toast is shown and nothing is sent.
        if(!checkNetwork()){
            Toast.makeText(PayOrderActivity.this, "网络出现异常", Toast.LENGTH_SHORT).show();
        }else {
            SharedPreferences prefs = getSharedPreferences("wyyf_loginInfo", Context.MODE_PRIVATE);
            String userInfoJson = prefs.getString("userInfo", "");
            Gson gson = new Gson();
            // The login info saved as JSON supplies loginflag, which identifies the user to the
            // server.
            UserInfo  userInfo = gson.fromJson(userInfoJson, UserInfo.class);
            RequestParams params = new RequestParams();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("loginflag", userInfo.getLoginflag());
            map.put("bh_st_shname", addr.getReceiveName());
            map.put("bh_st_shphone", addr.getPhone());
            // bh_st_shaddress receives only the district, while shaddress below carries the full
            // address line.
            map.put("bh_st_shaddress", addr.getDistrict());
            map.put("bh_st_source", "1");
            map.put("shaddress", addr.getFullAddress());
            try {

                // Adds one map per cart item with its shop id, product number, name and quantity.
                // With no items the "shopinfo" key is left out.
                if (orders!=null&&orders.size()>0) {
                    List<Map<String, Object>> ors = new ArrayList<Map<String, Object>>();
                    for (int i=0;i<orders.size();i++) {
                        Map<String, Object> item = new HashMap<String, Object>();
                        item.put("bi_st_bbid", orders.get(i).getGood().getShopId());
                        item.put("bi_st_spnum", orders.get(i).getGood().getNum());
                        item.put("spname", orders.get(i).getGood().getGoodName());
                        item.put("bi_st_spsl", orders.get(i).getQty());
                        ors.add(item);
                    }
                    map.put("shopinfo", ors);
                }
                // The whole map travels as a single JSON string in the "json" form parameter. If
                // building it throws, the trace is printed and the request is still posted without
                // that parameter.
                String jsons = JsonUtil.setJosn(map).toString();
                params.put("json", jsons);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // onStart shows the progress dialog only when the network is up. onFinish dismisses it
            // after both success and failure.
            HttpUtil.post(Constant.generateOrder(), params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    if (!CommonUtil.checkNetState(PayOrderActivity.this)) {
                        Toast.makeText(PayOrderActivity.this, "请检查网络是否已连接",
                                Toast.LENGTH_LONG).show();
                    } else {
                        progress.initProgress(PayOrderActivity.this);
                    }
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        // The body is decoded with the handler's own charset before it is parsed.
                        onSuccessGetInfo(new String(bytes, getCharset()));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    Toast.makeText(PayOrderActivity.this,
                            R.string.load_dialog_fwf, Toast.LENGTH_SHORT)
                            .show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    progress.dismiss();
                }
            });
        }
    }

    /**
     * Expects a JSON object with "success" and "msg", plus "order" on success. success is compared
     * as text, so both boolean true and the string "true" match. A missing key throws
     * JSONException, which is only printed, with no toast. On success the order and the original
     * total go to Pay2Activity and this screen closes.
     */
    private void onSuccessGetInfo(String json) {
        if (null != json && !"".equals(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String success = jsonObject.get("success").toString();
                String msg = jsonObject.get("msg").toString();

                if (null != success && success.equals("true")) {
                    String order = jsonObject.get("order").toString();
                    try {
                        Toast.makeText(PayOrderActivity.this, "下单成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(PayOrderActivity.this, Pay2Activity.class);
                        // Pay2Activity gets the raw "sum" extra, without the label added to the
                        // on-screen text.
                        intent.putExtra("price", getIntent().getStringExtra("sum"));
                        intent.putExtra("body", "goods");
                        intent.putExtra("order", order);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(PayOrderActivity.this, "下单异常" + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PayOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(PayOrderActivity.this, "下单失败", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Loads the cart images off the main thread through Global.getCartImage, then sets the adapter
     * on the main thread. A null result leaves the list without an adapter.
     */
    class OrdersImageLoadTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Object doInBackground(Object... arg0) {
            if (orders!=null&&orders.size()>0) {//循环获取订单中的用户主图地址下载主图
                Global global = new Global(PayOrderActivity.this);
                bits = global.getCartImage(orders);
            }
            // Returns the field rather than a local, so the adapter reads the same bitmaps that
            // onPostExecute checks.
            return bits;
        }
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result!=null) {
                adapter = new GoodsOrderAdapter(PayOrderActivity.this, orders, "0", bits);
                list.setAdapter(adapter);
            }
        }
    }
}
