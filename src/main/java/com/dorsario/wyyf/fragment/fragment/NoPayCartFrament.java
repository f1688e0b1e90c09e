/*
 * Shows the shopping cart kept in MyApplication as a selectable list, with a running total, a
 * select-all box, a checkout button and an edit mode for deleting items. onResume calls
 * setAdapter, which reads the carts, resets the static selection map in CartAndGoodsItemAdapter
 * and starts GoodsImageLoadTask. That task loads the item images in the background and only then
 * creates or refreshes the adapter, so adapter stays null until the first load finishes. Two
 * receivers registered on the host activity take the total price and edit toggles from
 * ACTION_PRICE and ACTION_CART_EDIT broadcasts. getCart turns the shared selection map into the
 * orders list used by both checkout and deletion.
 */
package com.dorsario.wyyf.fragment.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.CartAndGoodsItemAdapter;
import com.dorsario.wyyf.fragment.activity.zby.activity.GoodsActivity;
import com.dorsario.wyyf.fragment.activity.zby.activity.GoodsDetailActivity;
import com.dorsario.wyyf.fragment.activity.zby.activity.PayOrderActivity;
import com.dorsario.wyyf.fragment.activity.zby.bean.CartItem;
import com.dorsario.wyyf.fragment.activity.zby.common.Global;
import com.dorsario.wyyf.fragment.activity.zby.db.DBManger;
import com.dorsario.wyyf.model.UserInfo;
import com.dorsario.wyyf.utils.MyApplication;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoPayCartFrament extends Fragment implements View.OnClickListener {

	public static final String TAG = "NoPayCartFrament";

	private Activity activity;

	private CartAndGoodsItemAdapter adapter;

	public DBManger dbHelper;

	private ListView list;

	private List<CartItem> carts, orders;

	private RelativeLayout rel, gwc;
	
	private Button btn, jxg, del;
	
	private CheckBox cb;
	
	private TextView price, text;

	private List<Bitmap> bits;

	/**
	 * True means normal checkout mode, so the next toggle enters edit mode; edit() sets it to
	 * false and done() sets it back to true.
	 */
	private boolean isEdit = true;

	// SharedPreferences
	private SharedPreferences MyPreferences = null;

	private MyApplication app;

	private static final String ACTION_PRICE = "com.WYYF.PRICE";

	private static final String ACTION_CART_EDIT = "com.WYYF.EDIT";

	private MyHintProgress progress;

	/**
	 * Shows the broadcast "price" extra with pattern "#0.00", e.g. 12.5 becomes "￥12.50" and a
	 * missing extra "￥0.00", then syncs the select-all box with "isAllSeleted".
	 */
	private BroadcastReceiver getPriceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_PRICE)) {
				DecimalFormat format = new DecimalFormat();
				format.applyPattern("#0.00");
				price.setText(
						"￥" + format.format(intent.getDoubleExtra("price", 0)));
				cb.setChecked(intent.getBooleanExtra("isAllSeleted", false));
			}
		}
	};

	/**
	 * Edit toggles can come from outside this fragment through this broadcast; op_edit decides
	 * which way to switch.
	 */
	private BroadcastReceiver setEditReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_CART_EDIT)) {
				op_edit();
			}
		}
	};

	public static NoPayCartFrament newInstance(String chat) {
		NoPayCartFrament my = new NoPayCartFrament();
		Bundle mBundle = new Bundle();
		mBundle.putString("NoPayCartFrament", chat);
		my.setArguments(mBundle);
		return my;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cart_activity, container, false);
		// activity is set in onAttach, which runs before onCreateView; this preferences file holds
		// the "userInfo" JSON that checkout needs.
		MyPreferences = activity.getSharedPreferences("wyyf_loginInfo", Context.MODE_PRIVATE);

		progress = new MyHintProgress();
		list = (ListView) view.findViewById(R.id.cart_list);
		rel = (RelativeLayout) view.findViewById(R.id.cart_linear2);
		gwc = (RelativeLayout) view.findViewById(R.id.cart_rel);
		cb = (CheckBox) view.findViewById(R.id.cart_cb);
		btn = (Button) view.findViewById(R.id.cart_submit);
		del = (Button) view.findViewById(R.id.cart_delete);
		jxg=(Button) view.findViewById(R.id.cart_jxg);
		text=(TextView) view.findViewById(R.id.cart_price01);
		price=(TextView) view.findViewById(R.id.cart_price);
		app = (MyApplication) activity.getApplication();
		dbHelper = new DBManger(inflater.getContext());
		// 导入数据库
		dbHelper.importDatabase();
		// Receivers go on the host activity here and are removed in onDestroy.
		registerBoradcastReceiver();

		// Opening an item's detail page needs a network; it passes the goods id, its price and
		// type "3".
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (checkNetwork()) {

					CartItem cart = (CartItem) list
							.getItemAtPosition(position);
					Intent intent = new Intent(activity,
							GoodsDetailActivity.class);
					intent.putExtra("id", cart.getGood().getId());
					intent.putExtra("newprice", cart.getGood().getPrice());
					intent.putExtra("type", "3");
					startActivity(intent);
				} else {
					Toast.makeText(activity, "网络出现异常", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		cb.setChecked(false);
		// Select-all marks every row in the shared map and sums price times quantity of all rows,
		// e.g. 10.00 x2 plus 5.50 x1 gives "￥25.50"; unchecking gives 0. The total is also handed
		// to the adapter through setCurPrice.
		cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				if (adapter == null) { // rows still loading: nothing to select yet
					cb.setChecked(false);
					return;
				}
				Map<Integer, Boolean> map = CartAndGoodsItemAdapter.isSelected;
				double price = 0.0;

				// carts is non-null here, because the adapter that passed the check above is only
				// built when carts has items.
				for (int i = 0; i < carts.size(); i++) {
					map.put(i, cb.isChecked());
					if (cb.isChecked()) {
						price = price
								+ Double.valueOf(carts.get(i).getGood()
										.getPrice())
										* carts.get(i).getQty();
					}
				}
				CartAndGoodsItemAdapter.setCurPrice(price);
				adapter.notifyDataSetChanged();
				DecimalFormat format = new DecimalFormat();
				format.applyPattern("#0.00");
				NoPayCartFrament.this.price.setText("￥" + format.format(price));
			}
		});

		// Checkout needs a network, a stored login record that parses to a UserInfo, and at least
		// one selected item; the selected items go to the application and the total label text,
		// with its "￥" sign, goes along as "sum".
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkNetwork()) {
					String userInfoJson = MyPreferences.getString("userInfo", "");
					Gson gson = new Gson();
					UserInfo useringo = gson.fromJson(userInfoJson, UserInfo.class);
					if (useringo!=null) {
						if (getCart()) {
							app.setOrders(orders);
							Intent intent = new Intent(activity,
									PayOrderActivity.class);
							intent.putExtra("sum", price.getText().toString());
							startActivity(intent);
						} else {
							Toast.makeText(activity, "亲，请选择要购买的商品",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(activity, "请先登录",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, "网络出现异常", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		// getCart fills orders first, so the confirmation can state how many kinds of goods will
		// be removed; here the negative button performs the deletion.
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (getCart()) {
					new AlertDialog.Builder(activity)
							.setTitle("")
							.setMessage("确认删除这" + orders.size() + "种商品?")
							.setNegativeButton("删除",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											adapter.deleteID(orders);
											// The list is read back from the adapter and stored in
											// the application so the next setAdapter sees the
											// removal.
											carts = adapter.getCarts();
											app.setCarts(carts);
											price.setText("0.0");
											// An emptied cart switches to the empty-cart panel,
											// leaves edit mode in the parent via message 0, and
											// wires the browse button.
											if (carts.size() == 0) {
												setEditText(0);
												rel.setVisibility(View.GONE);
												gwc.setVisibility(View.VISIBLE);
												jxg.setOnClickListener(NoPayCartFrament.this);
											}
											// Saves the cache and sends message 0 to the "cartNum"
											// handler; any exception in these steps shows the
											// failure toast instead.
											try {
												Global.saveCartToCache(activity,
														carts);
												Message msg = Message
														.obtain();
												msg.what = 0;
												app.getHandlers()
														.get("cartNum")
														.sendMessage(msg);
												Toast.makeText(activity, "删除成功",
														Toast.LENGTH_SHORT)
														.show();
											} catch (Exception e) {
												e.printStackTrace();
												Toast.makeText(activity, "删除失败",
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									})
							.setPositiveButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();

				} else {
					Toast.makeText(activity, "亲，请选择要清除的商品", Toast.LENGTH_SHORT).show();
				}

			}
		});
		return view;
	}

	/**
	 * Coming back while still in edit mode first restores normal mode, then setAdapter reloads the
	 * cart from the application.
	 */
	@Override
	public void onResume() {
		super.onResume();
		cb.setChecked(false);
		price.setText("￥0.00");
		if (!isEdit && adapter != null) {
			done();
		}
		setAdapter();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// 设置ListView适配器
	private void setAdapter() {
		// Clears every item's edit flag so rows start in normal mode, and sizes the selection map
		// to the cart so its keys match list positions; an empty or null cart shows the empty
		// panel, whose button leads to onClick.
		carts = app.getCarts();
		if (carts != null && carts.size() > 0) {
			rel.setVisibility(View.VISIBLE);
			gwc.setVisibility(View.GONE);
			for (int i = 0; i < carts.size(); i++) {
				if (carts.get(i).isEdit()) {
					carts.get(i).setEdit(false);
				}
			}
			CartAndGoodsItemAdapter.reInitSelected(carts.size());
			new GoodsImageLoadTask().execute();
		} else {
			gwc.setVisibility(View.VISIBLE);
			jxg.setOnClickListener(this);
			rel.setVisibility(View.GONE);
		}
	}

	// 获取购物车数据
	private Boolean getCart() {
		// The same orders list is reused and refilled; each selected map key is a position in
		// carts, so the map must have been built for the current carts. Returns true when at least
		// one item is selected.
		if (orders == null) {
			orders = new ArrayList<CartItem>();
		} else {
			orders.clear();
		}
		Map<Integer, Boolean> map = CartAndGoodsItemAdapter.getIsSelected();
		for (Map.Entry<Integer, Boolean> entry : map.entrySet()) {
			if (entry.getValue()) {
				orders.add(carts.get(entry.getKey()));
			}
		}
		if (orders != null && orders.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	// 设置编辑与完成
	private void op_edit() {
		// adapter is set once the image load task has finished; until then there is nothing to edit.
		if (carts != null && carts.size() > 0 && adapter != null) {
			if (isEdit) {
				edit();
			} else {
				done();
				try {
					Global.saveCartToCache(activity, adapter.getCarts());
					Message msg = Message.obtain();
					msg.what = 0;
					app.getHandlers().get("cartNum").sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(activity, "编辑失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// 编辑
	private void edit() {
		// Hides the total and checkout button, shows delete, flags every item for edit and sends
		// message 1 to the parent's handler.
		isEdit = false;
		setEditText(1);
		price.setVisibility(View.GONE);
		text.setVisibility(View.GONE);
		btn.setVisibility(View.GONE);
		del.setVisibility(View.VISIBLE);
		List<CartItem> cars = this.adapter.getCarts();
		if (cars != null && cars.size() > 0) {
			for (int i = 0; i < cars.size(); i++) {
				cars.get(i).setEdit(true);
			}
			adapter.setData(cars);
			adapter.notifyDataSetChanged();
		}
	}

	// 完成
	private void done() {
		// Unselects every row, zeroes the adapter's total and the label, and restores the checkout
		// controls and item rows.
		isEdit = true;
		setEditText(0);
		btn.setVisibility(View.VISIBLE);
		del.setVisibility(View.GONE);
		List<CartItem> cars = this.adapter.getCarts();
		Map<Integer, Boolean> map = CartAndGoodsItemAdapter.isSelected;
		CartAndGoodsItemAdapter.setCurPrice(0);
		cb.setChecked(false);
		text.setVisibility(View.VISIBLE);
		price.setVisibility(View.VISIBLE);
		price.setText("0.0");
		if (cars != null && cars.size() > 0) {
			for (int i = 0; i < cars.size(); i++) {
				adapter.getCarts().get(i).setEdit(false);
				map.put(i, false);
			}
			adapter.setData(cars);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends i as the message code to the handler stored under "ShoppingFragment": 1 on entering
	 * edit mode, 0 on leaving it.
	 */
	private void setEditText(int i) {
		Message msg = Message.obtain();
		msg.what = i;
		app.getHandlers().get("ShoppingFragment").sendMessage(msg);
	}

	public void registerBoradcastReceiver() {
		IntentFilter getPricefilter = new IntentFilter();
		IntentFilter mySetEditfilter = new IntentFilter();
		getPricefilter.addAction(ACTION_PRICE);
		mySetEditfilter.addAction(ACTION_CART_EDIT);
		// Not exported from Android 13 on, so only this app's broadcasts reach them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(getPriceReceiver, getPricefilter, Context.RECEIVER_NOT_EXPORTED);
			activity.registerReceiver(setEditReceiver, mySetEditfilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(getPriceReceiver, getPricefilter);
			activity.registerReceiver(setEditReceiver, mySetEditfilter);
		}
	}

	/**
	 * Each receiver must be unregistered once per registration, as unregisterReceiver throws
	 * IllegalArgumentException for one that is not registered.
	 */
	public void destroyReceiver() {
		activity.unregisterReceiver(getPriceReceiver);
		activity.unregisterReceiver(setEditReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyReceiver();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.cart_jxg:
			Intent intent = new Intent(activity, GoodsActivity.class);
			intent.putExtra("type", "MallFragment");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 检查网络
	 */
	public boolean checkNetwork() {
		// True only when there is an active network and it reports itself available.
		ConnectivityManager connectivity = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity.getActiveNetworkInfo() != null)
			return connectivity.getActiveNetworkInfo().isAvailable();
		else
			return false;
	}

	/**
	 * Shows the progress hint, builds the image list for carts off the main thread, then on the
	 * main thread creates the adapter on the first result or passes new carts and images to the
	 * existing one; a null result leaves the list untouched.
	 */
	class GoodsImageLoadTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.initProgress(activity);
		}

		@Override
		protected Object doInBackground(Object... params) {
			if (carts != null && carts.size() > 0) {
				Global global = new Global(activity);
				bits = global.getCartImage(carts);
			}
			return bits;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			progress.dismiss();
			if (result != null) {
				if (adapter == null) {
					adapter = new CartAndGoodsItemAdapter(activity, carts, "0",
							bits);
					list.setAdapter(adapter);
				} else {
					adapter.addResult(carts, bits);
				}
			}
		}

	}
}
