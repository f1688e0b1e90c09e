package com.dorsario.wyyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorsario.wyyf.fragment.activity.Pay2Activity;
import com.dorsario.wyyf.fragment.activity.zby.activity.AddandEditAddressActivity;
import com.dorsario.wyyf.fragment.activity.zby.activity.AddressAreaActivity;
import com.dorsario.wyyf.fragment.activity.zby.activity.GoodsActivity;
import com.dorsario.wyyf.fragment.activity.zby.activity.PayOrderActivity;
import com.dorsario.wyyf.fragment.activity.zby.common.Global;
import com.dorsario.wyyf.fragment.activity.zby.db.DBManger;
import com.dorsario.wyyf.fragment.fragment.PayListFrament;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** Issue 7: cart tab, checkout, pay, orders and payment records. */
public class CartJobsTest extends JobTestBase {

	@Test
	public void cartListsTicksEditsAndDeletes() throws Exception {
		MainActivity main = startApp();
		addToCart(main, "智能马桶", "LED吸顶灯");
		click(main, R.id.menu_shopping);
		// the title bar's 编辑 of the cart tab (other tabs' title bars carry the same id)
		final View edit = ((Fragment) ReflectionHelpers.getField(main, "shoppingFragment")).getView().findViewById(R.id.edit);
		final ListView list = (ListView) main.findViewById(R.id.cart_list);
		waitUntil("cart rows", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		assertEquals("2", text(main, R.id.cart_num));
		row(list, "LED吸顶灯").findViewById(R.id.cb).performClick();
		idle();
		assertEquals("￥219.00", text(main, R.id.cart_price));
		click(main, R.id.cart_cb);
		assertEquals("￥2818.00", text(main, R.id.cart_price));

		// 编辑: quantity editors; + on a row, then 完成 saves it and recounts the badge
		edit.performClick();
		idle();
		assertEquals("完成", ((TextView) edit).getText().toString());
		View toilet = row(list, "智能马桶");
		assertEquals(View.VISIBLE, toilet.findViewById(R.id.num_edit).getVisibility());
		toilet.findViewById(R.id.add).performClick();
		edit.performClick();
		idle();
		assertEquals("编辑", ((TextView) edit).getText().toString());
		assertEquals(View.GONE, row(list, "智能马桶").findViewById(R.id.num_edit).getVisibility());
		assertEquals("3", text(main, R.id.cart_num));
		assertEquals(2, Global.getCartToCache(main).get(0).getQty());

		// delete the ticked row, then all: the empty panel's button opens the goods list
		edit.performClick();
		idle();
		row(list, "智能马桶").findViewById(R.id.cb).performClick();
		click(main, R.id.cart_delete);
		confirm("确认删除这1种商品?");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("1", text(main, R.id.cart_num));
		click(main, R.id.cart_cb);
		click(main, R.id.cart_delete);
		confirm("确认删除这1种商品?");
		assertEquals(View.VISIBLE, main.findViewById(R.id.cart_rel).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.cart_num).getVisibility());
		assertEquals(0, Global.getCartToCache(main).size());
		click(main, R.id.cart_jxg);
		assertTrue(follow(main) instanceof GoodsActivity);
	}

	@Test
	public void cartEditAndSelectAllWaitForTheRowsToLoad() throws Exception {
		MainActivity main = startApp();
		addToCart(main, "LED吸顶灯");
		PausedExecutorService loader = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(loader); // the cart's image load task is still to run
		click(main, R.id.menu_shopping);
		TextView edit = ((Fragment) ReflectionHelpers.getField(main, "shoppingFragment")).getView().findViewById(R.id.edit);
		edit.performClick();
		click(main, R.id.cart_cb);
		assertEquals("编辑", edit.getText().toString());
		assertEquals(false, ((CheckBox) main.findViewById(R.id.cart_cb)).isChecked());
		loader.runAll();
		idle();
		edit.performClick();
		idle();
		assertEquals("完成", edit.getText().toString());
	}

	@Test
	public void checkoutNeedsLoginTicksAndAddressThenSubmitsOrder() throws Exception {
		MainActivity main = startApp();
		addToCart(main, "LED吸顶灯");
		// a flash sale that has not started: its detail and its order keep the normal price
		ListView mall = (ListView) main.findViewById(R.id.list);
		waitFor(mall, "实木浴室柜");
		mall.performItemClick(null, mall.getHeaderViewsCount(), 0);
		Activity detail = follow(main);
		waitText(detail, R.id.good_name, "实木浴室柜");
		assertEquals("￥1899.00", text(detail, R.id.inner_price));
		click(detail, R.id.addCart);
		detail.finish();
		click(main, R.id.menu_shopping);
		final ListView list = (ListView) main.findViewById(R.id.cart_list);
		click(main, R.id.cart_submit);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		login(main, "13800000000", "123456");
		click(main, R.id.menu_shopping);
		waitUntil("cart rows", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		click(main, R.id.cart_submit);
		assertEquals("亲，请选择要购买的商品", ShadowToast.getTextOfLatestToast());
		row(list, "LED吸顶灯").findViewById(R.id.cb).performClick();
		row(list, "实木浴室柜").findViewById(R.id.cb).performClick();
		idle();
		click(main, R.id.cart_submit);

		final PayOrderActivity checkout = (PayOrderActivity) follow(main);
		assertEquals("总价钱：￥2118.00", text(checkout, R.id.sum));
		waitFor((ListView) checkout.findViewById(android.R.id.list), "LED吸顶灯");
		click(checkout, R.id.pay);
		confirm("确认提交订单?");
		assertEquals("请先添加收货地址", ShadowToast.getTextOfLatestToast());

		click(checkout, R.id.addAddr);
		Activity form = follow(checkout);
		click(form, R.id.save);
		assertEquals("收货人姓名不能为空！", ShadowToast.getTextOfLatestToast());
		((TextView) form.findViewById(R.id.receiveName)).setText("王五");
		((TextView) form.findViewById(R.id.phone)).setText("13900001111");
		((TextView) form.findViewById(R.id.address)).setText("科技园2号");
		click(form, R.id.save);
		assertEquals("所在省份不能为空！", ShadowToast.getTextOfLatestToast());
		pickArea(form, R.id.rel_province, "广东省");
		pickArea(form, R.id.rel_city, "深圳市");
		pickArea(form, R.id.rel_district, "南山区");
		assertEquals("南山区", text(form, R.id.district));
		click(form, R.id.save);
		assertTrue(form.isFinishing());
		assertEquals("广东省深圳市南山区科技园2号", text(checkout, R.id.addr));

		click(checkout, R.id.pay);
		confirm("确认提交订单?");
		waitUntil("order submitted", new Callable<Boolean>() {
			public Boolean call() {
				return checkout.isFinishing();
			}
		});
		Activity pay = follow(checkout);
		assertTrue(pay instanceof Pay2Activity);
		assertEquals("￥2118.00", text(pay, R.id.pay_money));
		JSONObject stored = order(main, pay.getIntent().getStringExtra("order"));
		assertEquals("1", stored.getString("bh_st_ddstate"));
		assertEquals("2118.00", stored.getString("bh_st_spprice"));
		assertEquals("王五", stored.getString("bh_st_shname"));
		assertEquals("广东省深圳市南山区科技园2号", stored.getString("bh_st_shaddress"));
	}

	@Test
	public void areaPickerCanBeLeftWithoutItsDatabaseOrWhileLoading() throws Exception {
		String path = DBManger.DB_PATH;
		DBManger.DB_PATH = path + "/missing"; // the area database cannot be opened
		try {
			Robolectric.buildActivity(AddressAreaActivity.class).setup().pause().stop().destroy();
		} finally {
			DBManger.DB_PATH = path;
		}
		new DBManger(RuntimeEnvironment.getApplication()).importDatabase();
		PausedExecutorService loader = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(loader); // the query is still to run
		ActivityController<AddressAreaActivity> area = Robolectric.buildActivity(AddressAreaActivity.class).setup();
		area.pause().stop().destroy();
		loader.runAll();
		idle();
		assertEquals(1, ((ListView) area.get().findViewById(R.id.area_list)).getAdapter().getCount()); // 广东省
	}

	@Test
	public void addressFormDropsTheCityAndDistrictOfAnotherProvince() throws Exception {
		new DBManger(RuntimeEnvironment.getApplication()).importDatabase();
		SQLiteDatabase areas = SQLiteDatabase.openDatabase(DBManger.DB_PATH + "/china_province_city_zone.db", null, 0);
		areas.execSQL("INSERT INTO T_Province VALUES ('浙江省', '330000')");
		try {
			Activity form = Robolectric.buildActivity(AddandEditAddressActivity.class).setup().get();
			pickArea(form, R.id.rel_province, "广东省");
			pickArea(form, R.id.rel_city, "深圳市");
			pickArea(form, R.id.rel_district, "南山区");
			pickArea(form, R.id.rel_province, "浙江省");
			assertEquals("", text(form, R.id.city));
			assertEquals("", text(form, R.id.district));
			click(form, R.id.rel_district);
			assertEquals("请先选择所属城市！", ShadowToast.getTextOfLatestToast());
		} finally {
			areas.execSQL("DELETE FROM T_Province WHERE ProSort = '330000'");
			areas.close();
		}
	}

	@Test
	public void payFetchesAChargePerWayAndShowsTheUnpaidAnswer() throws Exception {
		MainActivity main = startApp();
		login(main, "13800000000", "123456");
		click(main, R.id.finance);
		Activity finance = follow(main);
		Activity detail = open(finance, (ListView) finance.findViewById(R.id.pay_list), "20240101100001");
		assertEquals("待支付", text(detail, R.id.status));
		assertEquals("支付", action(detail).getText().toString());
		action(detail).performClick();
		idle();
		final Activity pay = follow(detail);
		assertEquals("￥438.00", text(pay, R.id.pay_money));

		int[] ways = {R.id.pay_alipay, R.id.pay_wechat, R.id.pay_cupcards};
		String[] channels = {"alipay", "wx", "upacp"};
		Intent sdk = null;
		for (int i = 0; i < ways.length; i++) {
			click(pay, ways[i]);
			waitUntil("charge", new Callable<Boolean>() {
				public Boolean call() {
					IntentForResult next = shadowOf(pay).peekNextStartedActivityForResult();
					return next != null && next.intent.hasExtra(PaymentActivity.EXTRA_CHARGE);
				}
			});
			sdk = shadowOf(pay).getNextStartedActivityForResult().intent;
			JSONObject charge = new JSONObject(sdk.getStringExtra(PaymentActivity.EXTRA_CHARGE));
			assertEquals(channels[i], charge.getString("channel"));
			assertEquals("20240101100001", charge.getString("order_no"));
			assertEquals(43800, charge.getInt("amount"));
		}
		// the manifest's WXPayEntryActivity is the SDK screen, which answers unpaid; Pay2 shows that
		ActivityInfo screen = pay.getPackageManager().getActivityInfo(sdk.getComponent(), 0);
		assertEquals(PaymentActivity.class.getName(), screen.targetActivity);
		Activity sdkScreen = Robolectric.buildActivity(PaymentActivity.class, new Intent(sdk).setClass(pay, PaymentActivity.class)).setup().get();
		shadowOf(pay).receiveResult(sdk, shadowOf(sdkScreen).getResultCode(), shadowOf(sdkScreen).getResultIntent());
		assertEquals("用户取消了支付\n此处不能付款\n未扣款", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void paidTabOrdersOfferTheirStatusAction() throws Exception {
		MainActivity main = startApp();
		login(main, "13800000000", "123456");
		click(main, R.id.menu_shopping);
		click(main, R.id.cart_paid);
		ListView orders = (ListView) main.findViewById(R.id.pay_list);

		// 待收货: 确认收货 moves the stored order to 已完成
		final Activity receive = open(main, orders, "20240103100003");
		assertEquals("确认收货", action(receive).getText().toString());
		action(receive).performClick();
		idle();
		confirm("确认收货?");
		waitUntil("receipt confirmed", new Callable<Boolean>() {
			public Boolean call() {
				return receive.isFinishing();
			}
		});
		assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
		assertEquals("4", order(main, "20240103100003").getString("bh_st_ddstate"));
		assertTrue(find(orders, "20240101100001") == null);

		// 已完成: 评价 sends a review; the order's goods then show as reviewed
		Activity done = open(main, orders, "20240104100004");
		assertEquals(View.VISIBLE, goods(done, "防滑地砖").findViewById(R.id.btn).getVisibility());
		action(done).performClick();
		idle();
		final Activity review = follow(done);
		((RatingBar) review.findViewById(R.id.score1)).setRating(4);
		((TextView) review.findViewById(R.id.remark)).setText("砖面平整");
		click(review, R.id.commit);
		waitUntil("review sent", new Callable<Boolean>() {
			public Boolean call() {
				return review.isFinishing();
			}
		});
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		done = open(main, orders, "20240104100004");
		assertEquals(View.GONE, goods(done, "防滑地砖").findViewById(R.id.btn).getVisibility());

		// 已支付: 退款 sends the reason; the stored order becomes 退款中
		Activity paid = open(main, orders, "20240107100007");
		assertEquals("退款", action(paid).getText().toString());
		action(paid).performClick();
		idle();
		final Activity refund = follow(paid);
		assertEquals("￥598.00", text(refund, R.id.tuikuan_price));
		((TextView) refund.findViewById(R.id.remark)).setText("颜色不对");
		click(refund, R.id.commit);
		waitUntil("refund sent", new Callable<Boolean>() {
			public Boolean call() {
				return refund.isFinishing();
			}
		});
		assertEquals("8", order(main, "20240107100007").getString("bh_st_ddstate"));
	}

	@Test
	public void paidTabRecoversFromAFailedReplyAndOutlivesOne() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		login(main, "13800000000", "123456");
		JsonObject db = ReflectionHelpers.getStaticField(StubServer.class, "db");
		JsonElement orders = db.remove("orders"); // the server fails on the order list
		try {
			click(main, R.id.menu_shopping);
			click(main, R.id.cart_paid);
			final View none = main.findViewById(R.id.pay_rel_query);
			waitUntil("未查询到订单", new Callable<Boolean>() {
				public Boolean call() {
					return none.getVisibility() == View.VISIBLE;
				}
			});
			db.add("orders", orders);
			PayListFrament paid = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "shoppingFragment"), "paidFragment");
			paid.onRefresh();
			waitFor((ListView) main.findViewById(R.id.pay_list), "20240103100003");
			assertEquals(View.GONE, none.getVisibility());

			db.remove("orders");
			final int toasts = ShadowToast.shownToastCount();
			synchronized (StubServer.class) { // the server answers once the user has left
				paid.onRefresh();
				screen.pause().stop().destroy();
			}
			waitUntil("failure toast", new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.shownToastCount() > toasts;
				}
			});
		} finally {
			db.add("orders", orders);
		}
	}

	@Test
	public void unpaidOrderIsDeletedFromFinanceOrders() throws Exception {
		MainActivity main = startApp();
		login(main, "13800000000", "123456");
		JSONObject line = new JSONObject().put("bi_st_bbid", "sh01").put("bi_st_spnum", "SP0002").put("spname", "环保乳胶漆5L").put("bi_st_spsl", 1);
		String no = call("addorder", user(main).put("bh_st_shname", "张三").put("shaddress", "深圳市南山区")
				.put("shopinfo", new JSONArray().put(line))).getString("order");
		click(main, R.id.finance);
		Activity finance = follow(main);
		ListView orders = (ListView) finance.findViewById(R.id.pay_list);
		waitFor(orders, no);
		View row = row(orders, no);
		assertEquals("待支付", ((TextView) row.findViewById(R.id.type)).getText().toString());
		row.findViewById(R.id.btn_delete).performClick();
		idle();
		confirm("确认删除订单");
		waitUntil("deleted", new Callable<Boolean>() {
			public Boolean call() {
				return "删除订单成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(order(main, no) == null);
	}

	@Test
	public void paymentRecordsListTheUsersApplicationsWithDates() throws Exception {
		MainActivity main = startApp();
		login(main, "13800000000", "123456");
		String no = call("addApply", user(main).put("bf_st_type", "10").put("bf_st_name", "张三")
				.put("bf_st_address", "南山区科技园3号").put("price", "1800")).getString("orderNo");
		click(main, R.id.finance);
		Activity finance = follow(main);
		click(finance, R.id.finance_paymentrecord);
		ListView records = (ListView) finance.findViewById(R.id.finance_list);
		waitFor(records, no);
		View row = row(records, "订单号：" + no);
		assertEquals("金额：￥1800", ((TextView) row.findViewById(R.id.pay_price)).getText().toString());
		assertEquals("时间：" + new SimpleDateFormat("yyyy年MM月dd日").format(new Date()),
				((TextView) row.findViewById(R.id.pay_date)).getText().toString());
	}

	/** Waits for the row of order no in list, taps it and returns the order detail it opens. */
	private Activity open(Activity host, ListView list, String no) {
		waitFor(list, no);
		View r = row(list, no);
		list.performItemClick(r, list.getPositionForView(r), 0);
		return follow(host);
	}

	/** The order detail's action button (its goods rows carry buttons of the same id). */
	private TextView action(Activity detail) {
		return ReflectionHelpers.getField(detail, "confirm");
	}

	/** The goods row named name on an order detail, once the goods have loaded. */
	private View goods(Activity detail, String name) {
		ListView list = (ListView) detail.findViewById(R.id.list);
		waitFor(list, name);
		return row(list, name);
	}

	private void waitFor(final ListView list, final String text) {
		waitUntil(text, new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && find(list, text) != null;
			}
		});
	}

	/** On the address form: opens the area picker of rel, picks name, and hands the pick back. */
	private void pickArea(Activity form, int rel, String name) {
		click(form, rel);
		Intent request = shadowOf(form).peekNextStartedActivityForResult().intent;
		Activity area = follow(form);
		final ListView list = (ListView) area.findViewById(R.id.area_list);
		waitUntil("areas", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		View r = row(list, name);
		list.performItemClick(r, list.getPositionForView(r), 0);
		assertTrue(area.isFinishing());
		shadowOf(form).receiveResult(request, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
	}

	/** The user's order numbered no, as the server lists it (getOrderList), or null. */
	private JSONObject order(Activity a, String no) throws Exception {
		JSONArray rows = call("getOrderList", user(a).put("pageIndex", 1).put("pageSize", 100)).getJSONObject("result").getJSONArray("list");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("bh_st_ddnum").equals(no)) return rows.getJSONObject(i);
		}
		return null;
	}

	/** A request holding the logged-in user's loginflag. */
	private JSONObject user(Activity a) throws Exception {
		return new JSONObject().put("loginflag", token(a));
	}

	/** Mall → 家居商城 goods list → each named row's cart icon, then back to Main. */
	private void addToCart(MainActivity main, String... names) {
		click(main, R.id.menu_mall);
		// the 家居商城 icon in the mall list's header
		ListView mall = (ListView) main.findViewById(R.id.list);
		layout(mall);
		mall.findViewById(R.id.jjsc).performClick();
		GoodsActivity goods = (GoodsActivity) follow(main);
		final ListView list = (ListView) goods.findViewById(R.id.goods_list);
		waitUntil("goods rows", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 2;
			}
		});
		for (String name : names) {
			row(list, name).findViewById(R.id.goods_cart).performClick();
			idle();
		}
		goods.finish();
	}

	/** The shown row of list holding text (the list is laid out tall enough to show every row). */
	private View row(ListView list, String text) {
		View r = find(list, text);
		if (r == null) fail("no row with " + text);
		return r;
	}

	private View find(ListView list, String text) {
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (holds(list.getChildAt(i), text)) return list.getChildAt(i);
		}
		return null;
	}

	private void layout(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
	}

	private boolean holds(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (holds(((ViewGroup) v).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	/** Answers the latest dialog, showing message, with its "yes" button (the negative one here). */
	private void confirm(String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}
}
