package com.dorsario.wyyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.dorsario.wyyf.adapter.MyList2Adapter;
import com.dorsario.wyyf.fragment.activity.DesignItemActivity;
import com.dorsario.wyyf.fragment.activity.EvaluateActivity;
import com.dorsario.wyyf.fragment.activity.Pay2Activity;
import com.dorsario.wyyf.fragment.activity.WorkerActivity;
import com.dorsario.wyyf.model.IService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** 我的服务 (Mine, then SericeActivity): the user's bookings in five tabs, paying, reviewing, the design item. */
public class MyServicesJobsTest extends ServiceSteps {
	static final String OWNER = "13800000000";

	@Test
	public void fiveTabsListTheBookingsAndAnUnpaidRowPays() {
		MainActivity main = startApp();
		login(main, OWNER, "123456");
		Activity services = services(main);
		// 张三's seeded bookings per tab, with the button each pay state shows (none on 设计)
		String[][] rows = {{"陈设计", ""}, {"赵水电", "去支付", "孙泥瓦", "去评价"}, {"冯监理", "去评价"}, {"褚检测", "已评价"}, {"蒋工长", "已评价"}};
		for (int t = 0; t < rows.length; t++) {
			ListView list = tab(services, t);
			for (int i = 0; i < rows[t].length; i += 2) {
				row(list, rows[t][i], rows[t][i + 1]);
			}
		}
		ListView renovation = tab(services, 1);
		button(renovation, "20240112090003").performClick();
		final Activity pay = follow(services);
		assertEquals(Pay2Activity.class, pay.getClass());
		assertEquals("20240112090003", pay.getIntent().getStringExtra("order"));
		click(pay, R.id.pay_alipay);
		waitUntil("the payment screen", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(pay).peekNextStartedActivity() != null;
			}
		});
		Activity payment = Robolectric.buildActivity(PaymentActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
		back(payment, pay);
		waitDialog("用户取消了支付");
	}

	@Test
	public void aReviewedRowShowsReviewedAndItsProfileShowsThatPersonsCasesAndReviews() throws Exception {
		MainActivity main = startApp();
		login(main, OWNER, "123456");
		// a fresh unpaid 监理 booking of 冯监理 (s01), as OrderActivity sends it
		String orderNo = call("addApply", new JSONObject().put("loginflag", token(main)).put("bf_st_type", "10")
				.put("bf_st_receiveid", "s01").put("bf_st_name", "张三").put("bf_st_tell", OWNER).put("price", 1000)).getString("orderNo");
		Activity services = services(main);
		TextView button = button(tab(services, 2), orderNo);
		assertEquals("去评价", button.getText().toString());
		button.performClick();
		Activity review = follow(services);
		refused(v(review), R.id.evaluate_btn_send, "评价内容不能为空");
		String text = "验收认真 " + orderNo;
		rate(review, text, R.id.evaluate_score1, R.id.evaluate_score2, R.id.evaluate_score3, R.id.evaluate_edit);
		click(review, R.id.evaluate_btn_send);
		ok(waitDialog("评价成功"));
		assertTrue(review.isFinishing());

		services = services(main);
		ListView list = tab(services, 2);
		assertEquals("已评价", button(list, orderNo).getText().toString());
		pick(list, index(list, orderNo));
		Activity profile = follow(services);
		assertEquals(WorkerActivity.class, profile.getClass());
		has(profile.findViewById(R.id.listview), "翠竹小区监理");
		click(profile, R.id.fore_txt_userreviews);
		has(profile.findViewById(R.id.fore_list), text);
	}

	@Test
	public void theDesignTabOpensTheDesignWhichRatesItsDesigner() throws Exception {
		MainActivity main = startApp();
		login(main, OWNER, "123456");
		Activity services = services(main);
		ListView list = tab(services, 0);
		button(list, "20240110090001");
		pick(list, index(list, "20240110090001"));
		Activity design = follow(services);
		assertEquals(DesignItemActivity.class, design.getClass());
		see(v(design), R.id.design_name, "陈设计");
		assertEquals("https", StubServer.lastScheme("getMyServiceInfo"));
		refused(v(design), R.id.send, "评价内容不能为空");
		String text = "方案满意 " + System.currentTimeMillis();
		rate(design, text, R.id.design_score1, R.id.design_score2, R.id.design_score3, R.id.design_edit);
		click(design, R.id.send);
		ok(waitDialog("评价成功"));
		assertTrue(design.isFinishing());
		JSONObject reviews = call("getUserAssessList", new JSONObject().put("be_st_jbgid", "e58e7927a2c9436788aefb219539bb7e").put("pageSize", 100));
		assertTrue(reviews.toString().contains(text));
	}

	@Test
	public void theDesignItemWithNobodyLoggedInAsksForLogin() {
		Robolectric.buildActivity(DesignItemActivity.class).setup();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReviewSentWithNobodyLoggedInAsksForTheUser() {
		Activity review = Robolectric.buildActivity(EvaluateActivity.class).setup().get();
		rate(review, "满意", R.id.evaluate_score1, R.id.evaluate_score2, R.id.evaluate_score3, R.id.evaluate_edit);
		refused(v(review), R.id.evaluate_btn_send, "未获取到用户信息");
	}

	@Test
	public void aReusedRowShowsItsOwnBookingAndCase() {
		JsonObject db = (JsonObject) ReflectionHelpers.getStaticField(StubServer.class, "db");
		JsonObject sun = null; // 孙泥瓦's paid booking, reviewed for this case
		for (JsonElement a : db.getAsJsonArray("apps")) {
			if ("20240113090004".equals(a.getAsJsonObject().get("orderNo").getAsString())) {
				sun = a.getAsJsonObject();
			}
		}
		sun.addProperty("payState", "2");
		JsonObject blank = db.getAsJsonArray("cases").get(5).getAsJsonObject().deepCopy(); // 冯监理's case
		blank.addProperty("bd_st_name", "翠竹小区复验");
		blank.addProperty("bd_st_money", "");
		db.getAsJsonArray("cases").add(blank);
		try {
			MainActivity main = startApp();
			login(main, OWNER, "123456");
			Activity services = services(main);
			ListView list = tab(services, 1);
			button(list, "20240113090004");
			ListAdapter adapter = ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
			View row = adapter.getView(index(list, "20240112090003"), null, list); // 去支付
			adapter.getView(index(list, "20240113090004"), row, list); // scrolled onto the reviewed booking
			TextView button = row.findViewById(R.id.des_btn);
			assertEquals("已评价", button.getText().toString());
			button.performClick();
			assertNull(shadowOf(services).getNextStartedActivity());
			adapter.getView(index(list, "20240112090003"), row, list); // and back
			assertEquals(R.drawable.btn_yzm, shadowOf(button.getBackground()).getCreatedFromResId());

			list = tab(services, 2);
			button(list, "20240115090006");
			pick(list, index(list, "20240115090006"));
			ListView cases = follow(services).findViewById(R.id.listview);
			has(cases, "翠竹小区复验");
			assertEquals("翠竹小区监理 2023-04-18 0.3万 100平方米", rows(cases).get(0));
			adapter = ((WrapperListAdapter) cases.getAdapter()).getWrappedAdapter();
			row = adapter.getView(0, null, cases);
			adapter.getView(1, row, cases); // scrolled onto the case with no money
			assertEquals("费用", ((TextView) row.findViewById(R.id.fore_expenses)).getText().toString());
		} finally {
			sun.addProperty("payState", "1");
			db.getAsJsonArray("cases").remove(blank);
		}
	}

	Activity services(MainActivity main) {
		click(main, R.id.serice);
		return follow(main);
	}

	/** Chooses tab t (设计, 装修, 监理, 检测, 工长) and returns its list. */
	ListView tab(Activity services, int t) {
		int[] tabs = {R.id.serice_design, R.id.serice_renovation, R.id.serice_supervisor, R.id.serice_testing, R.id.serice_inspector};
		String[] fragments = {"masterFragment", "designerFragment", "divisionFragment", "detectionFragment", "foremanFragment"};
		click(services, tabs[t]);
		return ((Fragment) ReflectionHelpers.getField(services, fragments[t])).getView().findViewById(R.id.listview);
	}

	void row(final ListView list, final String name, final String button) {
		waitUntil(name + " " + button, new Callable<Boolean>() {
			public Boolean call() {
				for (String r : rows(list)) {
					if (r.startsWith(name) && r.endsWith(button)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	static int index(ListView list, String orderNo) {
		List<IService> services = ((MyList2Adapter) ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter()).getServices();
		for (int i = 0; i < services.size(); i++) {
			if (orderNo.equals(services.get(i).getOrderNo())) {
				return i;
			}
		}
		return -1;
	}

	/** The button of the row of that booking, once the list shows it. */
	TextView button(final ListView list, final String orderNo) {
		waitUntil("the row of " + orderNo, new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && index(list, orderNo) >= 0;
			}
		});
		View row = ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter().getView(index(list, orderNo), null, list);
		return row.findViewById(R.id.des_btn);
	}

	static void rate(Activity a, String text, int... ids) {
		for (int i = 0; i < 3; i++) {
			((RatingBar) a.findViewById(ids[i])).setRating(4);
		}
		fill(v(a), ids[3], text);
	}
}
