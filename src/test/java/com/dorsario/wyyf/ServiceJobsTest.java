/*
 * Robolectric tests that walk the app's service jobs against a stub server, from the main screen
 * through pickers, lists, profiles, order forms and the pay screen. Each test starts the app or
 * builds one screen, drives views by tapping and filling them, and then waits on the UI or on the
 * HTTP client's thread pool, because replies arrive on background threads and are delivered
 * through the main looper. The shared steps in ServiceSteps keep view access, dialog handling,
 * album and camera doubles, and stored-booking lookups in one place. Some tests edit the stub
 * server's static database and restore it in a finally block, so later tests see the original
 * data.
 */
package com.dorsario.wyyf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.dorsario.wyyf.fragment.HomeFragment;
import com.dorsario.wyyf.fragment.activity.DecorationActivity;
import com.dorsario.wyyf.fragment.activity.DesignActivity;
import com.dorsario.wyyf.fragment.activity.FinanceActivity;
import com.dorsario.wyyf.fragment.activity.ForemanActivity;
import com.dorsario.wyyf.fragment.activity.GoodsEvaluteActivity;
import com.dorsario.wyyf.fragment.activity.HousekeeperActivity;
import com.dorsario.wyyf.fragment.activity.InspectorActivity;
import com.dorsario.wyyf.fragment.activity.LoginActivity;
import com.dorsario.wyyf.fragment.activity.MonitoringActivity;
import com.dorsario.wyyf.fragment.activity.Order2Activity;
import com.dorsario.wyyf.fragment.activity.Order3Activity;
import com.dorsario.wyyf.fragment.activity.Order4Activity;
import com.dorsario.wyyf.fragment.activity.OrderActivity;
import com.dorsario.wyyf.fragment.activity.Pay2Activity;
import com.dorsario.wyyf.fragment.activity.SericeActivity;
import com.dorsario.wyyf.fragment.activity.WorkerActivity;
import com.dorsario.wyyf.fragment.activity.zby.activity.QxyGoodsActivity;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.fragment.fragment.ChargeSupervisionFragment;
import com.dorsario.wyyf.model.Bimp;
import com.dorsario.wyyf.model.IService;
import com.dorsario.wyyf.view.XListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import stubs.server.StubServer;

/** Service jobs from the app's start: city, home menu, share, inspection, people, bookings, decoration, design. */
public class ServiceJobsTest extends ServiceSteps {

	@Test
	public void cityComesFromTheLocationAndFromTheTwoLevelPicker() {
		// The stub server reads this property as the located city. It is cleared in the finally
		// block even if the wait fails, so later tests do not inherit this city.
		System.setProperty("stubs.city", "北京市");
		MainActivity main;
		try {
			main = startApp();
			see(v(main), R.id.text_city, "北京市");
		} finally {
			System.clearProperty("stubs.city");
		}
		// The two-level picker goes province list, then city list. Each level is a separate screen
		// whose result is handed back by back().
		click(main, R.id.linear_city);
		Activity city = follow(main);
		assertEquals("北京市", label(v(city), R.id.location));
		rowsOf(city.findViewById(R.id.city_list), 1, "广东省");
		pick(city.findViewById(R.id.city_list), 0);
		Activity city2 = follow(city);
		rowsOf(city2.findViewById(R.id.city_list), 1, "深圳市");
		pick(city2.findViewById(R.id.city_list), 0);
		back(city2, city);
		back(city, main);
		assertEquals("深圳市", label(v(main), R.id.text_city));

		// Tapping the located-city row still finishes the picker with RESULT_OK, yet the label
		// keeps the city picked above.
		click(main, R.id.linear_city);
		city = follow(main);
		click(city, R.id.location);
		assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
		back(city, main);
		assertEquals("深圳市", label(v(main), R.id.text_city));
	}

	@Test
	public void homeMenuItemsOpenTheirScreens() {
		MainActivity main = startApp();
		click(main, R.id.text_housing);
		// The two arrays are matched by index. getNextStartedActivity consumes one started intent
		// per call, so each click must start exactly one screen for the class check to line up.
		View[] items = {HomeFragment.housekeeperView, HomeFragment.monitoringView, HomeFragment.goodsView,
				HomeFragment.designView, HomeFragment.decorationView};
		Class<?>[] screens = {HousekeeperActivity.class, MonitoringActivity.class, QxyGoodsActivity.class,
				DesignActivity.class, DecorationActivity.class};
		for (int i = 0; i < items.length; i++) {
			assertTrue(items[i].isShown());
			items[i].performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// The not-yet-open item shows an alert instead of starting a screen. The next tap on the
		// housing button closes the menu, and that starts house inspection.
		HomeFragment.notOpenView.performClick();
		assertEquals("暂未开放", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(main, R.id.text_housing);
		assertEquals(InspectorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The menu is opened again and then the tab is switched, so the hidden design item proves
		// that leaving the tab closes the menu.
		click(main, R.id.text_housing);
		click(main, R.id.menu_mall);
		assertFalse(HomeFragment.designView.isShown());
	}

	@Test
	public void sharePopupSharesTheImageTheAppWrites() {
		MainActivity main = startApp();
		click(main, R.id.share);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = popup.getContentView().findViewById(R.id.share_gridview);
		assertEquals(Arrays.asList("QQ", "QQ空间", "微信", "朋友圈", "新浪微博"), rows(grid));
		final Map<String, Object> shared = new HashMap<String, Object>();
		grid.performItemClick(null, 0, 0);
		// The listener is set after the item click but before idle(), so the share work still
		// queued on the main looper reports to it. res carries the path of the image that was
		// shared.
		ShareSDK.getPlatform(main, QQ.NAME).setPlatformActionListener(new PlatformActionListener() {
			public void onComplete(Platform p, int action, HashMap<String, Object> res) {
				shared.putAll(res);
			}

			public void onError(Platform p, int action, Throwable t) {
			}

			public void onCancel(Platform p, int action) {
			}
		});
		idle();
		assertFalse(popup.isShowing());
		// The expected file lies under external storage. The test checks both that the app wrote
		// it and that the share used that same path.
		File image = new File(Environment.getExternalStorageDirectory(), "wyyf/ic_launcher.png");
		assertEquals(image.getAbsolutePath(), shared.get("imagePath"));
		assertTrue(image.isFile());
	}

	@Test
	public void freeInspectionBooksAndTodaysCountGrows() {
		MainActivity main = startApp();
		InspectorActivity insp = inspector(main);
		// shown() waits until the placeholder is replaced by the server's count, so the parse
		// never sees the placeholder.
		int count = Integer.parseInt(shown(v(insp), R.id.textView1, "--"));
		View free = insp.freeFragment.getView();
		fill(free, R.id.insp_name, "李四", R.id.insp_phone, USER, R.id.insp_houses, "深圳市南山区2号");
		// The area and date are still empty here, so submitting must be refused with the
		// incomplete-form toast.
		refused(free, R.id.insp_order, "请填入完整信息!");
		fill(free, R.id.insp_floorarea, "90");
		pickDate(free, R.id.insp_edittime);
		tap(free, R.id.insp_order);
		ok(waitDialog("恭喜你成功申请免费验房"));
		assertEquals("https", StubServer.lastScheme("addApply"));
		assertTrue(insp.isFinishing());
		// A fresh inspection screen is opened to read the count again. It must be one higher after
		// this booking.
		see(v(inspector(main)), R.id.textView1, String.valueOf(count + 1));
	}

	@Test
	public void paidInspectionPricesTheAreaNeedsLoginAndOpensPay() throws Exception {
		MainActivity main = startApp();
		InspectorActivity insp = inspector(main);
		click(insp, R.id.insp_charge);
		View paid = insp.chargeFragment.getView();
		// The paid tab's first text view waits past its placeholder like the free tab. Here it
		// must show the percentage.
		assertEquals("98%", shown(paid, R.id.textView1, "--"));
		fill(paid, R.id.insp_floorarea, "120");
		// Entering 120 must update the price label to 240 without submitting.
		assertEquals("240元", label(paid, R.id.dj));
		tap(paid, R.id.insp_order);
		// Without a login, submitting opens the login screen instead of booking.
		assertEquals(LoginActivity.class, follow(insp).getClass());

		login(main, USER, "123456");
		insp = inspector(main);
		click(insp, R.id.insp_charge);
		paid = insp.chargeFragment.getView();
		fill(paid, R.id.insp_name, "李四", R.id.insp_phone, USER, R.id.insp_houses, "深圳市福田区3号");
		refused(paid, R.id.insp_order, "请填入完整信息!");
		fill(paid, R.id.insp_floorarea, "120");
		tap(paid, R.id.insp_order);
		Activity pay = pay(insp, "恭喜你成功申请金牌验房");
		assertEquals("￥240", label(v(pay), R.id.pay_money));
		// Passing null as kind looks up payment records. The stored total must equal the 240 shown
		// for the 120 entered.
		assertEquals("240", stored(pay, null, pay.getIntent().getStringExtra("order")).getString("pricheAll"));
	}

	@Test
	public void supervisorListPagesSortsFiltersByDistrictAndOpensTheProfile() {
		Activity list = menu(startApp(), HomeFragment.housekeeperView);
		ListView lv = list.findViewById(R.id.house_list);
		rowsOf(lv, 10, "陈监理");
		// The footer is the last item of the list's wrapping adapter. Clicking it loads the next
		// page, so ten rows become eleven.
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		footer.performClick();
		assertTrue(rowsOf(lv, 11, "陈监理").get(10).startsWith("孔监理"));
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_hint_textview).getVisibility());

		click(list, R.id.house_sort);
		assertEquals(Arrays.asList("评价排序", "订单排序", "价格排序"), rows(popupList()));
		pick(popupList(), 0);
		assertEquals("评价排序", label(v(list), R.id.text_sort));
		rowsOf(lv, 10, "杨监理");

		click(list, R.id.house_allregions);
		rowsOf(popupList(), 3, "罗湖区");
		pick(popupList(), 2);
		assertEquals("南山区", label(v(list), R.id.text_area));
		// A null first row accepts any first row. Only the three names in the picked district may
		// remain.
		String rows = rowsOf(lv, 3, null).toString();
		assertTrue(rows, rows.contains("陈监理") && rows.contains("秦监理") && rows.contains("何监理"));
		pick(lv, 0);
		Activity worker = follow(list);
		assertEquals("监理师个人信息", label(v(worker), R.id.title));
		// The profile description must begin with the name of the first row, which is its text
		// before the first space.
		assertTrue(label(v(worker), R.id.fore_desc).startsWith(rows(lv).get(0).split(" ")[0]));
	}

	@Test
	public void supervisorChargeListOpensForACityWithNoDistrictRow() {
		// The fragment runs in a bare FragmentActivity with no located city.
		// executePendingTransactions makes its view exist before the wait on its list.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ChargeSupervisionFragment list = new ChargeSupervisionFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		has((ListView) list.getView().findViewById(R.id.house_list), "监理");
	}

	@Test
	public void inspectorProfileShowsCasesAndReviewsAndBooksThroughOrder() throws Exception {
		MainActivity main = startApp();
		login(main, USER, "123456");
		Activity list = menu(main, HomeFragment.monitoringView);
		rowsOf(list.findViewById(R.id.air_list), 2, "卫检测");
		pick(list.findViewById(R.id.air_list), 1);
		Activity worker = follow(list);
		assertEquals("褚检测    男    35", label(v(worker), R.id.fore_desc));
		has(worker.findViewById(R.id.listview), "梅林新房甲醛检测");
		click(worker, R.id.fore_txt_userreviews);
		has(worker.findViewById(R.id.fore_list), "报告清楚");
		click(worker, R.id.order);
		Activity form = follow(worker);
		assertEquals(OrderActivity.class, form.getClass());
		Activity pay = book(form, "90");
		assertEquals("￥1080", label(v(pay), R.id.pay_money));
		// Kind "5" selects this job's rows in the user's service list. The booking is found there
		// by the order number the pay screen was given.
		assertEquals("褚检测", stored(pay, "5", pay.getIntent().getStringExtra("order")).getString("ae_st_name"));
	}

	@Test
	public void decorationTabsSwitchAndTheWorkerListBooksThroughOrder4() throws Exception {
		MainActivity main = startApp();
		login(main, USER, "123456");
		Activity deco = menu(main, HomeFragment.decorationView);
		// The tab fragments are private fields, so they are read by reflection. The worker
		// fragment is read only after its tab is clicked.
		Fragment foremen = ReflectionHelpers.getField(deco, "foremanFragment");
		click(deco, R.id.deco_personality);
		Fragment workers = ReflectionHelpers.getField(deco, "workerFragment");
		assertTrue(workers.isVisible() && !foremen.isVisible());
		click(deco, R.id.deco_civilian);
		assertTrue(foremen.isVisible() && !workers.isVisible());
		click(deco, R.id.deco_personality);

		View root = workers.getView();
		ListView lv = root.findViewById(R.id.deco_list);
		// Each pick below narrows the list and is checked before the next one. Sort (price)
		// changes the first row, the district leaves two rows, and the trade type leaves one.
		rowsOf(lv, 7, "郑杂工");
		tap(root, R.id.deco_sort);
		pick(popupList(), 2);
		rowsOf(lv, 7, "钱木工");
		tap(root, R.id.deco_allregions);
		rowsOf(popupList(), 3, "罗湖区");
		pick(popupList(), 2);
		rowsOf(lv, 2, "孙泥瓦");
		tap(root, R.id.deco_decorationtype);
		rowsOf(popupList(), 7, "水电工");
		pick(popupList(), 2);
		assertEquals("泥瓦工", label(root, R.id.text_type));
		rowsOf(lv, 1, "孙泥瓦");
		pick(lv, 0);
		Activity worker = follow(deco);
		click(worker, R.id.order);
		Activity form = follow(worker);
		assertEquals(Order4Activity.class, form.getClass());
		Activity pay = book(form, "60");
		assertEquals("￥100.00", label(v(pay), R.id.pay_money));
		assertEquals("孙泥瓦", stored(pay, "3", pay.getIntent().getStringExtra("order")).getString("ae_st_name"));
	}

	@Test
	public void decorationListsRefreshedWhileLoadingMoreShowEachRowOnce() {
		Activity deco = menu(startApp(), HomeFragment.decorationView);
		String[] fragments = {"foremanFragment", "workerFragment"};
		int[] counts = {3, 7};
		for (int i = 0; i < 2; i++) {
			click(deco, i == 0 ? R.id.deco_civilian : R.id.deco_personality);
			Fragment f = ReflectionHelpers.getField(deco, fragments[i]);
			ListView lv = f.getView().findViewById(R.id.deco_list);
			List<String> shown = rowsOf(lv, counts[i], null);
			// done is the completed-request count once the list has settled. Calling onRefresh and
			// then onLoadMore and waiting for done + 2 makes both replies wait together on the
			// main looper. idle() then delivers them in order, and the rows must be exactly those
			// shown before.
			long done = finished(0);
			((XListView.IXListViewListener) f).onRefresh();
			((XListView.IXListViewListener) f).onLoadMore();
			finished(done + 2);
			idle();
			assertEquals(shown, rows(lv));
		}
	}

	@Test
	public void decorationSortPopupKeepsItsRowsWhenAnEarlierPopupsReplyArrives() {
		Activity deco = menu(startApp(), HomeFragment.decorationView);
		String[] fragments = {"foremanFragment", "workerFragment"};
		int[] first = {R.id.deco_allregions, R.id.deco_decorationtype};
		for (int i = 0; i < 2; i++) {
			click(deco, i == 0 ? R.id.deco_civilian : R.id.deco_personality);
			View root = ((Fragment) ReflectionHelpers.getField(deco, fragments[i])).getView();
			// The first popup's request is left unanswered while the sort popup opens. Its reply
			// is delivered only after the sort popup exists, and the sort popup must still list
			// its three orders.
			long done = finished(0);
			root.findViewById(first[i]).performClick();
			root.findViewById(R.id.deco_sort).performClick();
			ListView sort = popupList();
			finished(done + 1);
			idle();
			assertEquals(Arrays.asList("评价排序", "订单排序", "价格排序"), rows(sort));
		}
	}

	@Test
	public void foremanProfileShowsTeamCasesAndReviewsAndBooksThroughOrder3() throws Exception {
		MainActivity main = startApp();
		login(main, USER, "123456");
		Activity deco = menu(main, HomeFragment.decorationView);
		View root = ((Fragment) ReflectionHelpers.getField(deco, "foremanFragment")).getView();
		ListView lv = root.findViewById(R.id.deco_list);
		rowsOf(lv, 3, "韩工长");
		// Picking the first type leaves one foreman, whose profile is then checked.
		tap(root, R.id.deco_decorationtype);
		rowsOf(popupList(), 3, "家装全包");
		pick(popupList(), 0);
		rowsOf(lv, 1, "蒋工长");
		pick(lv, 0);
		Activity foreman = follow(deco);
		assertEquals(ForemanActivity.class, foreman.getClass());
		assertEquals("蒋工长    男    46", label(v(foreman), R.id.fore_desc));
		assertEquals("全包施工队", label(v(foreman), R.id.fore_txt_desc));
		click(foreman, R.id.fore_txt_pastcase);
		has(foreman.findViewById(R.id.listview), "蛇口四居室全包");
		click(foreman, R.id.fore_txt_userreviews);
		has(foreman.findViewById(R.id.fore_list), "施工规范，准时完工");
		click(foreman, R.id.order);
		Activity form = follow(foreman);
		assertEquals(Order3Activity.class, form.getClass());
		Activity pay = book(form, "130");
		assertEquals("￥100.00", label(v(pay), R.id.pay_money));
		assertEquals("蒋工长", stored(pay, "6", pay.getIntent().getStringExtra("order")).getString("ae_st_name"));
	}

	@Test
	public void civilianDesignUploadsCameraAndAlbumPhotos() throws Exception {
		// The album is registered before the app starts, so the media provider stub answers the
		// photo picker's query.
		File[] album = gallery(1);
		MainActivity main = startApp();
		login(main, USER, "123456");
		Activity design = menu(main, HomeFragment.designView);
		View form = v(design);
		refused(form, R.id.des_order, "请填入完整信息!");
		// The incomplete-form refusal must not leave a dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		pickDate(form, R.id.des_edit_edittime);

		GridView grid = design.findViewById(R.id.noScrollgridview);
		File photo = camera(design, grid);
		choose(design, grid, 1);
		List<String> photos = Arrays.asList(photo.getPath(), album[0].getPath());
		// Bimp.drr holds the chosen photo paths in order: camera shot first, then the album
		// picture.
		assertEquals(photos, Bimp.drr);

		fill(form, R.id.des_edit_name, "李四", R.id.des_edit_phone, USER, R.id.des_edit_houses, "深圳市福田区5号");
		tap(form, R.id.des_order);
		ok(waitDialog("恭喜，预约成功"));
		assertEquals("https", StubServer.lastScheme("CivilianDesignServlet"));
		assertTrue(design.isFinishing());
		// The design booking has no order number here. The loop finds it by comparing the camera
		// photo's bytes with each booking's first uploaded file, then checks all files in order.
		JSONArray list = bookings(design, "2");
		for (int i = 0; i < list.length(); i++) {
			String id = list.getJSONObject(i).getString("bf_st_id");
			if (Arrays.equals(Files.readAllBytes(photo.toPath()), get("http://www.service-host.example/upload/apply/" + id + "_file0.jpg"))) {
				uploaded(id, photos);
				assertEquals("陈设计", list.getJSONObject(i).getString("ae_st_name"));
				return;
			}
		}
		throw new AssertionError("no stored design booking with the camera photo");
	}

	@Test
	public void civilianDesignCanBeSentAgainAfterAFailedPost() {
		MainActivity main = startApp();
		login(main, USER, "123456");
		Activity design = menu(main, HomeFragment.designView);
		View form = v(design);
		fill(form, R.id.des_edit_name, "李四", R.id.des_edit_phone, USER, R.id.des_edit_houses, "深圳市福田区6号");
		// Removing the "apps" collection from the stub database makes the booking post fail with a
		// server-error toast. The finally block puts it back before the second try, so the retry
		// can succeed.
		JsonObject db = ReflectionHelpers.getStaticField(StubServer.class, "db");
		JsonElement apps = db.remove("apps");
		try {
			tap(form, R.id.des_order);
			waitUntil("the server's refusal", new Callable<Boolean>() {
				public Boolean call() {
					return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("服务器错误");
				}
			});
		} finally {
			db.add("apps", apps);
		}
		// After the failure, the submit button must be enabled again so the same form can be sent
		// a second time.
		assertTrue(design.findViewById(R.id.des_order).isEnabled());
		tap(form, R.id.des_order);
		ok(waitDialog("恭喜，预约成功"));
		assertTrue(design.isFinishing());
	}

	@Test
	public void designerBookingTakesUpToThreePhotosThroughOrder2() throws Exception {
		File[] album = gallery(3);
		MainActivity main = startApp();
		login(main, USER, "123456");
		Activity design = menu(main, HomeFragment.designView);
		click(design, R.id.des_personality);
		rowsOf(design.findViewById(R.id.listview), 2, "陈设计");
		pick(design.findViewById(R.id.listview), 1);
		Activity worker = follow(design);
		has(worker.findViewById(R.id.listview), "福田香蜜湖两居");
		click(worker, R.id.order);
		Activity form = follow(worker);
		assertEquals(Order2Activity.class, form.getClass());
		GridView grid = form.findViewById(R.id.order_noScrollgridview);
		File photo = camera(form, grid);
		// a long press on the add cell, confirmed, deletes no photo
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList(photo.getPath()), Bimp.drr);
		// With one camera photo already chosen, asking for three more album pictures exceeds the
		// limit of three. The toast appears, and only the first two album pictures are kept.
		choose(form, grid, 3);
		assertEquals("最多上传3张图片", ShadowToast.getTextOfLatestToast());
		List<String> photos = Arrays.asList(photo.getPath(), album[0].getPath(), album[1].getPath());
		assertEquals(photos, Bimp.drr);
		// At the limit, the grid shows three cells and no add cell.
		assertEquals(3, grid.getAdapter().getCount());

		Activity pay = book(form, "100");
		assertEquals("￥4500", label(v(pay), R.id.pay_money));
		JSONObject stored = stored(pay, "2", pay.getIntent().getStringExtra("order"));
		assertEquals("林设计", stored.getString("ae_st_name"));
		uploaded(stored.getString("bf_st_id"), photos);
	}

	@Test
	public void orderFormsTotalADecimalUnitPrice() throws Exception {
		MainActivity main = startApp();
		login(main, USER, "123456");
		// The unit price 12.5 times the area 91 gives 1137.5. Both form classes must show and
		// store that decimal total unchanged.
		Activity pay = book(orderForm(main, OrderActivity.class, "i01", "13"), "91");
		assertEquals("￥1137.5", label(v(pay), R.id.pay_money));
		assertEquals("1137.5", stored(pay, null, pay.getIntent().getStringExtra("order")).getString("pricheAll"));
		pay = book(orderForm(main, Order2Activity.class, "d002", "5"), "91");
		assertEquals("￥1137.5", label(v(pay), R.id.pay_money));
		assertEquals("1137.5", stored(pay, null, pay.getIntent().getStringExtra("order")).getString("pricheAll"));
	}

	/** The form as WorkerActivity opens it, for a person whose ba_st_price is 12.5. */
	private Activity orderForm(Activity from, Class<? extends Activity> form, String id, String type) {
		// The type extra differs per form and is passed as given. The price is a string, as these
		// forms read it.
		Intent order = new Intent(from, form).putExtra("name", "预约").putExtra("id", id).putExtra("price", "12.5").putExtra("type", type);
		return Robolectric.buildActivity(form, order).setup().get();
	}

	/** Recreated, as on rotation, each tabbed screen holds only its own fresh tab fragment. */
	@Test
	public void tabbedScreensShowOneFragmentWhenRecreated() {
		IService person = new IService();
		person.setServiceId("w06");
		person.setName("孙泥瓦");
		Bundle data = new Bundle();
		// The person travels inside a Bundle under "data", which is itself put under "data" in the
		// intent.
		data.putSerializable("data", person);
		Class<?>[] screens = {InspectorActivity.class, DesignActivity.class, DecorationActivity.class, SericeActivity.class,
				FinanceActivity.class, WorkerActivity.class, ForemanActivity.class};
		int[] contents = {R.id.insp_content, R.id.des_content, R.id.decor_content, R.id.serice_content, R.id.finance_content,
				R.id.fore_workercontent, R.id.fore_content};
		for (int i = 0; i < screens.length; i++) {
			Intent intent = new Intent().putExtra("data", data);
			// setup() followed by recreate() runs the screen through a full destroy-and-create.
			// After the looper is idled, its content container must hold one child fragment view.
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().recreate().get();
			idle();
			assertEquals(screens[i].getSimpleName(), 1, ((ViewGroup) screen.findViewById(contents[i])).getChildCount());
		}
	}

	/** Goods reviews: a refresh answered after a pull for more still replaces the list, so each review shows once. */
	@Test
	public void goodsReviewsRefreshedWhileLoadingMoreShowEachOnce() throws Exception {
		// Ten reviews for goods g01 are appended to the stub database. The count taken first lets
		// the finally block remove only the appended entries, from the end back to the seeded
		// size.
		JsonArray reviews = ((JsonObject) ReflectionHelpers.getStaticField(StubServer.class, "db")).getAsJsonArray("reviews");
		int seeded = reviews.size();
		for (int i = 0; i < 10; i++) {
			JsonObject r = new JsonObject();
			r.addProperty("be_st_bgid", "g01");
			r.addProperty("be_st_userid", "u002");
			r.addProperty("be_st_content", "评价" + i);
			r.addProperty("be_dt_addDate", "2020-01-1" + i + " 12:00:00");
			reviews.add(r);
		}
		try {
			GoodsEvaluteActivity screen = Robolectric.buildActivity(GoodsEvaluteActivity.class, new Intent().putExtra("goodId", "g01")).setup().get();
			ListView list = screen.findViewById(R.id.goods_list);
			rowsOf(list, 10, null);
			ThreadPoolExecutor requests = (ThreadPoolExecutor) ((AsyncHttpClient) ReflectionHelpers.getStaticField(HttpUtil.class, "client")).getThreadPool();
			long done = requests.getCompletedTaskCount();
			screen.onRefresh();
			// The first reply must be fetched before onLoadMore is called, so the refresh is
			// answered after the pull for more was started. Both are delivered only by idle().
			while (requests.getCompletedTaskCount() < done + 1) {
				Thread.sleep(20); // the refresh's reply waits on the main looper
			}
			screen.onLoadMore();
			while (requests.getCompletedTaskCount() < done + 2) {
				Thread.sleep(20);
			}
			idle();
			assertEquals(11, rows(list).size());
		} finally {
			while (reviews.size() > seeded) {
				reviews.remove(seeded);
			}
		}
	}
}

/** Steps shared by the service job tests. */
abstract class ServiceSteps extends JobTestBase {
	/**
	 * Used both as the login name and as the phone number typed into forms.
	 */
	static final String USER = "13800000001";

	// ---- steps ----------------------------------------------------------------------------------

	/** Opens the Home tab's circular menu (city located first) and taps one item; returns its screen. */
	Activity menu(MainActivity main, View item) {
		// The wait for Shenzhen's label ensures the city is located before the menu is opened, so
		// the screen opened from an item sees that city.
		click(main, R.id.menu_home);
		see(v(main), R.id.text_city, "深圳市");
		click(main, R.id.text_housing);
		item.performClick();
		idle();
		return follow(main);
	}

	/** Opening and closing the Home menu opens house inspection. */
	InspectorActivity inspector(MainActivity main) {
		click(main, R.id.menu_home);
		click(main, R.id.text_housing);
		click(main, R.id.text_housing);
		return (InspectorActivity) follow(main);
	}

	/** Books on an Order form: date picker, a refused submit without the address, then addApply; returns the pay screen. */
	Activity book(Activity form, String area) {
		View f = v(form);
		// Date, name, phone and area are filled first but not the address. The refused submit
		// proves the address is required before addApply is sent.
		pickDate(f, R.id.order_time);
		fill(f, R.id.order_name, "李四", R.id.order_phone, USER, R.id.order_price, area);
		refused(f, R.id.order_btn, "请填入完整信息!");
		fill(f, R.id.order_adress, "深圳市福田区1号");
		tap(f, R.id.order_btn);
		return pay(form, "恭喜,您已预约成功!");
	}

	/** Accepts the booking's success dialog (sent over https); the form closes and the pay screen opens. */
	Activity pay(Activity form, String message) {
		ok(waitDialog(message));
		// lastScheme reports the scheme of the last addApply request the stub received. It must be
		// https for every booking made through this step.
		assertEquals("https", StubServer.lastScheme("addApply"));
		assertTrue(form.isFinishing());
		Activity pay = follow(form);
		assertEquals(Pay2Activity.class, pay.getClass());
		return pay;
	}

	/** 拍照 in the form's photo chooser: the camera writes a JPEG where it is asked to and returns. */
	File camera(Activity form, GridView grid) throws IOException {
		pick(grid, 0);
		// Item 0 of the chooser dialog is the camera. The form then starts an activity for result
		// whose EXTRA_OUTPUT names the file it expects.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult shot = shadowOf(form).getNextStartedActivityForResult();
		File photo = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Writing a JPEG to the requested path before delivering RESULT_OK plays the camera's
		// part. The form finds a real image there when it handles the result.
		jpeg(photo, 0xC03020);
		shadowOf(form).receiveResult(shot.intent, Activity.RESULT_OK, null);
		idle();
		return photo;
	}

	/** 相册 in the form's photo chooser: taps the first n pictures of the album, confirms; the form resumes. */
	void choose(Activity form, GridView grid, int n) {
		pick(grid, 0);
		// Item 1 of the chooser dialog is the album.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Activity picker = follow(form);
		// The tap before the loop goes to the album's first cell, and the grid is looked up again
		// for every tap because its contents can change after that tap. The loop then taps cells 0
		// to n-1.
		pick(picker.findViewById(R.id.gridview), 0);
		for (int i = 0; i < n; i++) {
			pick(picker.findViewById(R.id.gridview), i);
		}
		click(picker, R.id.bt);
		assertTrue(picker.isFinishing());
		// The picker finishes without a result handed back here. Pausing and resuming the form
		// through its own Instrumentation runs its resume handling, which the test relies on to
		// show the chosen photos.
		Instrumentation instrumentation = ReflectionHelpers.getField(form, "mInstrumentation");
		instrumentation.callActivityOnPause(form);
		instrumentation.callActivityOnResume(form);
		idle();
	}

	void pickDate(View root, int field) {
		tap(root, field);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.datepicker)).updateDate(2030, 4, 6);
		ok(d);
		assertEquals("2030年05月06日", label(root, field));
	}

	/**
	 * The toast record is reset first, so an older toast cannot match the expected text.
	 */
	void refused(View root, int button, String toast) {
		ShadowToast.reset();
		tap(root, button);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Hands the result of a finished screen back to the one that started it. */
	static void back(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		// The result code and intent recorded by the finishing screen are delivered to the screen
		// that started it, then the looper runs its handling.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	// ---- waits ----------------------------------------------------------------------------------

	List<String> rowsOf(final AdapterView<?> list, final int n, final String first) {
		waitUntil(n + " rows starting with " + first, new Callable<Boolean>() {
			public Boolean call() {
				List<String> r = rows(list);
				// first may be null to accept any first row. A size mismatch keeps waiting even if
				// the first row already matches.
				return r.size() == n && (first == null || r.get(0).startsWith(first));
			}
		});
		return rows(list);
	}

	void has(final AdapterView<?> list, final String part) {
		waitUntil("a row with " + part, new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).toString().contains(part);
			}
		});
	}

	void see(final View root, final int id, final String text) {
		waitUntil(text, new Callable<Boolean>() {
			public Boolean call() {
				return label(root, id).equals(text);
			}
		});
	}

	String shown(final View root, final int id, final String placeholder) {
		waitUntil("text other than " + placeholder, new Callable<Boolean>() {
			public Boolean call() {
				return !label(root, id).equals(placeholder);
			}
		});
		return label(root, id);
	}

	/** Waits until the app's HTTP client runs no request and has finished at least n; returns how many it has finished. */
	long finished(final long n) {
		// The client is a private static field of HttpUtil, read by reflection. Its thread pool's
		// counters show when request work has finished.
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) ReflectionHelpers.getStaticField(HttpUtil.class, "client")).getThreadPool();
		waitUntil(n + " finished requests", new Callable<Boolean>() {
			public Boolean call() {
				// Requiring no active task as well as the count stops a later request still
				// running from passing the wait early.
				return pool.getActiveCount() == 0 && pool.getCompletedTaskCount() >= n;
			}
		});
		return pool.getCompletedTaskCount();
	}

	AlertDialog waitDialog(final String message) {
		waitUntil("dialog " + message, new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// String.valueOf turns a null message into "null" rather than throwing, and
				// contains allows a longer message text.
				return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(message);
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// ---- views ----------------------------------------------------------------------------------

	static View v(Activity a) {
		// The decor view lets findViewById reach views in any fragment or layout of the window.
		return a.getWindow().getDecorView();
	}

	static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void tap(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	static String label(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void fill(View root, Object... idsAndTexts) {
		// Arguments alternate id, text. The loop steps by two, so (id1, "a", id2, "b") sets two
		// fields; an odd count fails at the missing text.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((TextView) root.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
	}

	/** Taps data row n of a list (header rows skipped). */
	static void pick(AdapterView<?> list, int n) {
		// ListView positions count header views but data rows do not. With one header, data row 0
		// is clicked at position 1 and reported with id 0.
		list.performItemClick(null, n + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0), n);
		idle();
	}

	/** What each data row shows: its visible texts joined by spaces. */
	static List<String> rows(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		// Unwrapping the header/footer wrapper leaves header and footer views, such as a load-more
		// footer, out of the rows. A null adapter gives an empty list.
		if (a instanceof WrapperListAdapter) {
			a = ((WrapperListAdapter) a).getWrappedAdapter();
		}
		List<String> rows = new ArrayList<String>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			rows.add(text(a.getView(i, null, list)).trim());
		}
		return rows;
	}

	static String text(View v) {
		// Views that are not visible contribute nothing, so hidden fields never change a row's
		// text. Each TextView adds its text and one space, and groups join their children
		// depth-first.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += text(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	// ---- album and server -----------------------------------------------------------------------

	/** n JPEG files of distinct colours, listed by the media provider as one album. */
	static File[] gallery(int n) throws IOException {
		final File[] files = new File[n];
		for (int i = 0; i < n; i++) {
			files[i] = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album" + i + ".jpg");
			// Each file gets a different colour, so file bytes tell the pictures apart when the
			// server's copies are compared.
			jpeg(files[i], 0x3060A0 + 0x201000 * i);
		}
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(projection);
				for (int i = 0; i < files.length; i++) {
					// Each row lists an index, the file path and the same bucket values, so all
					// files form one album. The row has four values, so MatrixCursor accepts it
					// only if the query asks for exactly four columns, in this order.
					c.addRow(new Object[] {i, files[i].getPath(), "1", "Camera"});
				}
				return c;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		return files;
	}

	/** The stub server serves these files, in order, as the booking's photos. */
	static void uploaded(String bookingId, List<String> photos) throws IOException {
		for (int i = 0; i < photos.size(); i++) {
			// File i of the booking is compared with the photo at index i, so both order and
			// content must match.
			assertArrayEquals(Files.readAllBytes(new File(photos.get(i)).toPath()), get("http://www.service-host.example/upload/apply/" + bookingId + "_file" + i + ".jpg"));
		}
	}

	static void jpeg(File f, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		// p runs over the 256 pixels of the 16 by 16 image. Column is p % 16 and row is p / 16, so
		// p = 17 sets pixel (1, 1).
		for (int p = 0; p < 256; p++) {
			img.setRGB(p % 16, p / 16, rgb);
		}
		f.getParentFile().mkdirs();
		ImageIO.write(img, "jpg", f);
	}

	/** The logged-in user's stored bookings: 我的服务 rows of a kind, or payment records when kind is null. */
	static JSONArray bookings(Context c, String kind) throws Exception {
		// The field names are sent as the server expects them. A page size of 100 lets one request
		// return all of the user's bookings for these tests.
		JSONObject json = new JSONObject().put("loginflag", token(c)).put("falgtype", kind).put("pageSize", 100);
		return call(kind == null ? "getSfOrderList" : "getMyServiceList", json).getJSONObject("result").getJSONArray("list");
	}

	static JSONObject stored(Context c, String kind, String orderNo) throws Exception {
		// The search is linear and returns the first row whose orderNo matches. If none matches,
		// it fails with an AssertionError naming the order.
		JSONArray list = bookings(c, kind);
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("orderNo").equals(orderNo)) {
				return list.getJSONObject(i);
			}
		}
		throw new AssertionError("no stored booking " + orderNo);
	}
}
