/*
 * Drives the shop screens end to end under Robolectric. Each test starts the app, reaches a screen
 * through the home banner or one of the Mall tab's header entries, and checks rows, titles, toasts
 * and started intents. The private helpers at the bottom do the shared work: mall and banner
 * switch to the Mall tab and wait until the pager has a child for every page, entry clicks a
 * header entry and follows the activity it starts, and rows, waitRows and shown read one text view
 * out of every data row. Loads finish asynchronously, so assertions about loaded data sit behind
 * polling waitUntil calls.
 */
package com.dorsario.wyyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsario.wyyf.fragment.activity.GoodsEvaluteActivity;
import com.dorsario.wyyf.fragment.activity.zby.activity.ComOfGoodsActivity;
import com.dorsario.wyyf.fragment.activity.zby.activity.GoodsActivity;
import com.dorsario.wyyf.fragment.activity.zby.activity.GoodsDetailActivity;
import com.dorsario.wyyf.fragment.activity.zby.activity.GoodsImageExploreActivity;
import com.dorsario.wyyf.fragment.activity.zby.activity.PptmGoodsActivity;
import com.dorsario.wyyf.fragment.activity.zby.activity.QxyGoodsActivity;
import com.dorsario.wyyf.fragment.activity.zby.activity.SearchGoodsActivity;
import com.dorsario.wyyf.fragment.activity.zby.activity.SearchPptmGoodsActivity;
import com.dorsario.wyyf.fragment.activity.zby.bean.CartItem;
import com.dorsario.wyyf.utils.MyApplication;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

/** The shop jobs (issue 6): banner, mall, goods, search, shops, goods detail, flash sale. */
public class ShopJobsTest extends JobTestBase {

	/**
	 * Toast text expected after a successful add to cart; it is compared with equals, so it must
	 * match the app's string exactly.
	 */
	private static final String ADDED = "添加成功,在购物车等亲~";

	@Test
	public void homeBannerOpensShopGoodsOrLink() {
		MainActivity main = startApp();
		// The home screen's own pager, found under R.id.content; banner() waits until every
		// adapter page has a child, so page() can search all of them by tag.
		ViewPager pager = banner(main.findViewById(R.id.content));
		assertEquals(2, pager.getAdapter().getCount()); // only the top adverts
		// The page is picked by a JSON fragment inside its tag's string form; the advert tagged 2
		// opens a shop screen, as the following asserts check.
		page(pager, "\"tag\":\"2\"").performClick();
		Activity shop = follow(main);
		assertTrue(shop instanceof ComOfGoodsActivity);
		assertEquals("明光灯饰", text(shop, R.id.header_title));
		// waitRows polls until the data rows show exactly these names in this order, so an extra,
		// missing or reordered goods makes the wait fail.
		waitRows(list(shop, R.id.list), R.id.goods_desc, "水晶吊灯", "LED吸顶灯");

		page(pager, "\"tag\":\"1\"").performClick();
		// The link advert starts no app screen but an ACTION_VIEW intent, which is taken from the
		// shadow's queue without being launched.
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("http://www.homecheck.example/activity/spring.html"), link.getData());
	}

	@Test
	public void mallTabPagesFlashSaleAndOpensItsEntries() {
		MainActivity main = startApp();
		View mall = mall(main);
		// Its own shortcut row sits in the list header; the layout's doClick row stays hidden.
		assertEquals(View.GONE, mall.findViewById(R.id.linear).getVisibility());
		ViewPager banner = banner(mall);
		assertEquals(2, banner.getAdapter().getCount());
		assertEquals(0, banner.getCurrentItem());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // it slides on its own every 3 s
		assertEquals(1, banner.getCurrentItem());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(0, banner.getCurrentItem()); // back to the first after the last
		ListView list = (ListView) mall.findViewById(R.id.list);
		// rows waits for exactly 10 data rows, the first page, and returns their names; any other
		// first-page size makes the wait fail.
		List<String> names = rows(list, R.id.xsqg_desc, 10);
		assertEquals(Arrays.asList("实木浴室柜", "水晶吊灯", "特惠踢脚线"), names.subList(0, 3));
		// The load-more hint lives in the list's footer; it is visible while another page may
		// follow.
		View footer = list.findViewById(R.id.xlistview_footer_hint_textview);
		assertEquals(View.VISIBLE, footer.getVisibility());
		((View) footer.getParent()).performClick(); // load more: page 2 is the last
		// After the click, page 2 adds one row, giving 11, and the new row is read at index 10.
		assertEquals("特惠角阀", rows(list, R.id.xsqg_desc, 11).get(10));
		// With the last page loaded, the hint is hidden and no further load is offered.
		assertEquals(View.GONE, footer.getVisibility());

		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0); // 水晶吊灯, on sale
		Activity detail = follow(main);
		assertEquals(GoodsDetailActivity.class, detail.getClass());
		assertEquals("0", detail.getIntent().getStringExtra("type"));
		waitText(detail, R.id.good_name, "水晶吊灯");
		assertEquals("￥899.00", text(detail, R.id.inner_price));

		// entries and screens are parallel arrays: the i-th header entry must start the i-th
		// activity class.
		int[] entries = {R.id.qxy, R.id.pptm, R.id.jjsc};
		Class<?>[] screens = {QxyGoodsActivity.class, PptmGoodsActivity.class, GoodsActivity.class};
		for (int i = 0; i < entries.length; i++) {
			((View) banner.getParent()).findViewById(entries[i]).performClick(); // the list header's
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// The flash-sale entry sends no type extra, while the other two tag their intent with
			// the calling fragment's name.
			assertEquals(i == 0 ? null : "MallFragment", next.getStringExtra("type"));
		}
	}

	@Test
	public void goodsListSortsFiltersAndAddsToSavedCart() {
		MainActivity main = startApp();
		Activity goods = entry(main, R.id.jjsc);
		ListView list = list(goods, R.id.goods_list);
		waitRows(list, R.id.goods_desc, "智能马桶", "恒温花洒套装", "LED吸顶灯", "环保乳胶漆5L", "实木复合地板", "防滑地砖"); // newest first

		click(goods, R.id.sort_xl);
		pick(1); // 价格: high to low, then low to high
		// The sort button's label takes the text of the chosen option.
		assertEquals("价格", text(goods, R.id.text_xl));
		// The first price pick sorts from high to low; picking the same option again flips the
		// order to low to high.
		waitRows(list, R.id.goods_desc, "智能马桶", "恒温花洒套装", "环保乳胶漆5L", "LED吸顶灯", "实木复合地板", "防滑地砖");
		click(goods, R.id.sort_xl);
		pick(1);
		waitRows(list, R.id.goods_desc, "防滑地砖", "实木复合地板", "LED吸顶灯", "环保乳胶漆5L", "恒温花洒套装", "智能马桶");

		click(goods, R.id.sort_xp);
		// The brand options arrive asynchronously, so the test waits until the drop-down holds 3
		// entries before picking one.
		waitUntil("brands", popupHas(3));
		pick(1); // 明光
		assertEquals("明光", text(goods, R.id.text_xp));
		// Filtering by brand leaves a single row.
		waitRows(list, R.id.goods_desc, "LED吸顶灯");

		// getChildAt counts header views too, so the first data row sits right after them.
		View row = list.getChildAt(list.getHeaderViewsCount());
		EditText qty = (EditText) row.findViewById(R.id.goods_nums);
		// 149 plus two add presses tests the upper bound: the first press reaches 150, the stock,
		// and the second must leave it at 150.
		qty.setText("149");
		row.findViewById(R.id.goods_add).performClick();
		row.findViewById(R.id.goods_add).performClick(); // stock is 150
		assertEquals("150", qty.getText().toString());
		// Minus brings it back to 149, which is the quantity the cart must then hold.
		row.findViewById(R.id.goods_minus).performClick();
		row.findViewById(R.id.goods_cart).performClick();
		idle();
		assertEquals(ADDED, ShadowToast.getTextOfLatestToast());
		// The main screen's cart count shows the quantity added, 149, not the number of distinct
		// goods.
		assertEquals("149", text(main, R.id.cart_num));

		// A new start of the process: the cart comes back from its cache.
		((MyApplication) main.getApplication()).setCarts(new ArrayList<CartItem>());
		// With the in-memory cart emptied first, a 149 here can only come from the cached copy
		// read when the new MainActivity starts.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		assertEquals("149", text(again, R.id.cart_num));
	}

	@Test
	public void goodsSearchListsMatchesAndKeepsHistory() {
		MainActivity main = startApp();
		Activity goods = entry(main, R.id.jjsc);
		click(goods, R.id.linear_ss);
		ReflectionHelpers.callInstanceMethod(goods, "performPause"); // as Android does to the screen below
		final Activity search = follow(goods);
		assertEquals(SearchGoodsActivity.class, search.getClass());

		search(search, "没有的东西"); // no match: a hint, nothing opens, nothing kept
		// The search answer is asynchronous, so the test polls for the hint toast instead of
		// asserting at once.
		waitUntil("no match", new Callable<Boolean>() {
			public Boolean call() {
				return "未查询到更多商品信息".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// getNextStartedActivity removes the intent from the queue; null means the failed search
		// started nothing.
		assertNull(shadowOf(search).getNextStartedActivity());

		search(search, "灯");
		waitUntil("results", new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so the follow call below can still launch it.
				return shadowOf(search).peekNextStartedActivity() != null;
			}
		});
		Activity found = follow(search);
		// The results screen titles itself with the keyword and a fixed suffix.
		assertEquals("灯相关商品", text(found, R.id.header_title));
		ListView list = list(found, R.id.goods_list);
		waitRows(list, R.id.goods_desc, "水晶吊灯", "LED吸顶灯");
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.goods_cart).performClick();
		idle();
		assertEquals("1", text(main, R.id.cart_num)); // added once, though two goods lists are open

		click(goods, R.id.linear_ss); // the next search shows the history, filtered while typing
		Activity again = follow(goods);
		AdapterView<?> history = (AdapterView<?>) again.findViewById(R.id.grid);
		// Only the keyword that matched was saved; the failed search left no entry.
		assertEquals(1, history.getCount());
		assertEquals("灯", ((TextView) history.getAdapter().getView(0, null, history)).getText().toString());
		((EditText) again.findViewById(R.id.edit_query)).setText("地");
		// The history re-counts as the query changes: no saved keyword contains 地, and emptying
		// the text shows every entry again.
		assertEquals(0, history.getCount());
		((EditText) again.findViewById(R.id.edit_query)).setText("");
		assertEquals(1, history.getCount());
		click(again, R.id.clear);
		// Clear empties the history and hides its own button.
		assertEquals(0, history.getCount());
		assertEquals(View.GONE, again.findViewById(R.id.clear).getVisibility());
	}

	@Test
	public void shopsListSearchAndShopGoodsIntoCart() {
		MainActivity main = startApp();
		Activity shops = entry(main, R.id.pptm);
		waitRows(list(shops, R.id.pptm_list), R.id.pptm_name, "美居建材旗舰店", "明光灯饰", "安澜卫浴");
		click(shops, R.id.linear_ss);
		final Activity search = follow(shops);
		search(search, "灯");
		waitUntil("shop search", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(search).peekNextStartedActivity() != null;
			}
		});
		Activity found = follow(search);
		// The shop results use the keyword with a different suffix from the goods results.
		assertEquals("灯相关商家", text(found, R.id.header_title));
		ListView list = list(found, R.id.pptm_list);
		waitRows(list, R.id.pptm_name, "明光灯饰");

		// The position equal to the header count is the first data row, the one shop found.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Activity shop = follow(found);
		assertEquals("明光灯饰", text(shop, R.id.header_title));
		ListView goods = list(shop, R.id.list);
		waitRows(goods, R.id.goods_desc, "水晶吊灯", "LED吸顶灯");
		// Adding 1 to the header count picks the second data row, LED吸顶灯, which the cart item
		// below must name.
		View row = goods.getChildAt(goods.getHeaderViewsCount() + 1);
		// One add press raises the quantity from its starting 1 to 2 before the goods goes into
		// the cart.
		row.findViewById(R.id.goods_add).performClick();
		row.findViewById(R.id.goods_cart).performClick();
		idle();
		assertEquals(ADDED, ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(main, R.id.cart_num));
		// Index 0 must be this goods, so the cart is expected to start empty in this test.
		CartItem item = ((MyApplication) main.getApplication()).getCarts().get(0);
		assertEquals("LED吸顶灯", item.getGood().getGoodName());
		assertEquals(2, item.getQty());
	}

	@Test
	public void shopListsKeepAShopThatLacksAnOptionalField() {
		// StubServer keeps its data in a static JsonObject shared by every test in the run, so the
		// removed field is put back in finally even when an assert fails.
		JsonObject db = ReflectionHelpers.getStaticField(StubServer.class, "db");
		JsonObject shop = db.getAsJsonArray("shops").get(1).getAsJsonObject();
		JsonElement clicks = shop.remove("bb_nm_clicks"); // 明光灯饰 sends no clicks count
		try {
			MainActivity main = startApp();
			waitRows(list(entry(main, R.id.pptm), R.id.pptm_list), R.id.pptm_name, "美居建材旗舰店", "明光灯饰", "安澜卫浴");
			// The shop search screen is built directly rather than opened from the shops screen.
			final Activity search = Robolectric.buildActivity(SearchPptmGoodsActivity.class).setup().get();
			search(search, "灯");
			waitUntil("shops found", new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(search).peekNextStartedActivity() != null;
				}
			});
			waitRows(list(follow(search), R.id.pptm_list), R.id.pptm_name, "明光灯饰");
		} finally {
			shop.add("bb_nm_clicks", clicks);
		}
	}

	@Test
	public void goodsDetailShowsItemGalleryReviewsAndAddsToCart() {
		MainActivity main = startApp();
		Activity goods = entry(main, R.id.jjsc);
		ListView list = list(goods, R.id.goods_list);
		// sizeIs counts only data rows, the adapter's count less the header and footer views.
		waitUntil("goods", sizeIs(list, 6));
		list.performItemClick(null, list.getHeaderViewsCount() + 4, 0); // 实木复合地板
		final Activity detail = follow(goods);
		waitText(detail, R.id.good_name, "实木复合地板");
		assertEquals("￥168.00", text(detail, R.id.inner_price));
		assertEquals("商品详情", text(detail, R.id.title));

		final View image = detail.findViewById(R.id.goodImg);
		// The test takes a click listener on the image as the sign that the pictures have loaded.
		waitUntil("images", new Callable<Boolean>() {
			public Boolean call() {
				return image.hasOnClickListeners();
			}
		});
		image.performClick();
		Activity gallery = follow(detail);
		assertEquals(GoodsImageExploreActivity.class, gallery.getClass());
		AdapterView<?> pictures = (AdapterView<?>) gallery.findViewById(R.id.mygallery);
		assertEquals(2, pictures.getCount());
		View selected = pictures.getSelectedView();
		// The selected picture's width before the pinch is the baseline for the zoom check.
		int width = selected.getWidth();
		float y = pictures.getHeight() / 2;
		finger(pictures, MotionEvent.ACTION_DOWN, y, 100);
		// The pointer index, shifted into the action's index bits, adds the second finger at x 200
		// beside the first at 100; the next move puts them at 50 and 250, so their distance grows
		// from 100 to 200.
		finger(pictures, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, y, 100, 200);
		finger(pictures, MotionEvent.ACTION_MOVE, y, 50, 250); // two fingers spread: zoom in
		finger(pictures, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, y, 50, 250);
		finger(pictures, MotionEvent.ACTION_UP, y, 50);
		// The zoom is read from the layout params width; the failure message shows both widths.
		assertTrue(selected.getLayoutParams().width + " > " + width, selected.getLayoutParams().width > width);
		assertFalse(gallery.isFinishing()); // a pinch is no tap
		// A single pointer going down and up at the centre with no move counts as a tap.
		finger(pictures, MotionEvent.ACTION_DOWN, y, pictures.getWidth() / 2);
		finger(pictures, MotionEvent.ACTION_UP, y, pictures.getWidth() / 2);
		assertTrue(gallery.isFinishing()); // a single tap closes it

		click(detail, R.id.good_pl);
		Activity reviews = follow(detail);
		assertEquals(GoodsEvaluteActivity.class, reviews.getClass());
		final ListView posts = list(reviews, R.id.goods_list);
		waitUntil("reviews of this goods", new Callable<Boolean>() {
			public Boolean call() {
				return shown(posts, R.id.fore_userdesc).contains("地板质量不错"); // others may add more
			}
		});

		click(detail, R.id.addCart);
		// Two presses put 2 in the cart, as the count below checks.
		click(detail, R.id.addCart);
		assertEquals(ADDED, ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(main, R.id.cart_num));
	}

	@Test
	public void flashSaleScreenCountsDownAndOpensDetail() {
		MainActivity main = startApp();
		Activity qxy = entry(main, R.id.qxy);
		ListView list = list(qxy, R.id.goods_list);
		// The first page of the flash sale holds 10 data rows.
		waitUntil("flash sale", sizeIs(list, 10));
		// Rows are read by data index: 1 is a sale in progress, 0 one not yet started, 2 one that
		// has ended.
		View running = row(list, 1), coming = row(list, 0), ended = row(list, 2);
		// Runs the queued main-thread work before the row texts are read.
		idle();
		assertEquals("水晶吊灯", ((TextView) running.findViewById(R.id.xsqg_desc)).getText().toString());
		assertEquals("已经开抢", ((TextView) running.findViewById(R.id.text)).getText().toString());
		TextView clock = (TextView) running.findViewById(R.id.timer);
		assertEquals(View.VISIBLE, clock.getVisibility());
		// The countdown shows hours with any number of digits, then two-digit minutes and seconds;
		// the failure message shows the actual text.
		assertTrue(clock.getText().toString(), clock.getText().toString().matches("\\d+:\\d\\d:\\d\\d"));
		assertEquals("还未开始", ((TextView) coming.findViewById(R.id.text)).getText().toString());
		assertEquals(View.INVISIBLE, coming.findViewById(R.id.timer).getVisibility());
		assertEquals("已结束", ((TextView) ended.findViewById(R.id.textBtn)).getText().toString());

		list.performItemClick(null, list.getHeaderViewsCount() + 2, 0); // the sale has ended
		Activity detail = follow(qxy);
		waitText(detail, R.id.good_name, "特惠踢脚线");
		assertEquals("￥40.00", text(detail, R.id.inner_price)); // the normal price again
		// For an ended sale the detail screen shows no add-to-cart button.
		assertEquals(View.GONE, detail.findViewById(R.id.addCart).getVisibility());
	}

	@Test
	public void reusedRowsShowTheirOwnGoods() {
		MainActivity main = startApp();
		page(banner(main.findViewById(R.id.content)), "\"tag\":\"2\"").performClick();
		ListView list = list(follow(main), R.id.list); // 明光灯饰's goods
		waitRows(list, R.id.goods_desc, "水晶吊灯", "LED吸顶灯");
		// The shop's goods adapter must keep quantities per goods, not per recycled row view.
		quantityFollowsItsGoods(list);

		ListView mall = (ListView) mall(main).findViewById(R.id.list);
		// Waits for the mall's first 10 rows before clicking.
		rows(mall, R.id.xsqg_desc, 10);
		// Header count minus 1 is the last header view, which holds the banner, and count minus 1
		// is the load-more footer; neither click may open a screen.
		mall.performItemClick(null, mall.getHeaderViewsCount() - 1, 0); // the banner header
		mall.performItemClick(null, mall.getCount() - 1, 0); // the load-more footer
		// Had either click started an activity, the queue would not be empty, so null covers both
		// clicks.
		assertNull(shadowOf(main).getNextStartedActivity());
		View sale = row(mall, 1); // 水晶吊灯, on sale
		// The sale row's view is first bound to the running sale, then reused for a not-started or
		// an ended row; its button must then start nothing, so no listener from the running sale
		// may survive the rebind.
		for (int i : new int[] {0, 2}) { // not started, ended
			mall.getAdapter().getView(mall.getHeaderViewsCount() + 1, sale, mall);
			mall.getAdapter().getView(mall.getHeaderViewsCount() + i, sale, mall);
			sale.findViewById(R.id.textBtn).performClick();
			assertNull(shadowOf(main).getNextStartedActivity());
		}

		// The same quantity check for the plain goods list reached through the jjsc entry.
		list = list(entry(main, R.id.jjsc), R.id.goods_list);
		waitUntil("goods", sizeIs(list, 6));
		quantityFollowsItsGoods(list);
	}

	// ---- helpers ------------------------------------------------------------------------------

	/** Types 3 as the first goods' quantity, then shows the second goods and the first again in that row. */
	private void quantityFollowsItsGoods(ListView list) {
		View row = row(list, 0);
		EditText qty = (EditText) row.findViewById(R.id.goods_nums);
		qty.setText("3");
		// Rebinding the same view to the second goods must show that goods' own quantity, 1, not
		// the 3 typed for the first.
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, row, list);
		assertEquals("1", qty.getText().toString());
		// Binding back to the first goods restores 3, so the adapter must hold typed quantities
		// per goods.
		list.getAdapter().getView(list.getHeaderViewsCount(), row, list);
		assertEquals("3", qty.getText().toString());
	}

	private Callable<Boolean> sizeIs(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n;
			}
		};
	}

	private void search(Activity search, String keyword) {
		((EditText) search.findViewById(R.id.edit_query)).setText(keyword);
		// Sets the keyword, then presses search; callers poll for the asynchronous outcome.
		click(search, R.id.search);
	}

	/** Opens one of the Mall tab's header entries (qxy, pptm, jjsc). */
	private Activity entry(MainActivity main, int id) {
		ViewPager banner = banner(mall(main));
		((View) banner.getParent()).findViewById(id).performClick();
		return follow(main);
	}

	/** Picks an entry of the drop-down list that is showing. */
	private void pick(int position) {
		ListView options = popupList();
		options.performItemClick(null, position, 0);
		// Runs the main-thread work the pick queues before the caller asserts.
		idle();
	}

	private Callable<Boolean> popupHas(final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is checked for null first, because the popup can be showing before
				// its list is filled.
				return popupList().getAdapter() != null && popupList().getAdapter().getCount() == n;
			}
		};
	}

	private View mall(MainActivity main) {
		click(main, R.id.menu_mall);
		// Makes the fragment switch happen right away, so the Mall fragment's view exists when it
		// is read on the next line.
		main.getSupportFragmentManager().executePendingTransactions();
		// mallFragment is a private field of MainActivity, read by reflection.
		return ((Fragment) ReflectionHelpers.getField(main, "mallFragment")).getView();
	}

	private ViewPager banner(View root) {
		final ViewPager pager = (ViewPager) root.findViewById(R.id.view_pager);
		waitUntil("banner", new Callable<Boolean>() {
			public Boolean call() {
				// With 2 adverts the wait ends once the pager holds 2 children, so page() can scan
				// all of them.
				return pager.getAdapter() != null && pager.getChildCount() == pager.getAdapter().getCount();
			}
		});
		return pager;
	}

	private View page(ViewPager pager, String click) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// String.valueOf turns a null tag into "null", which just fails to match instead of
			// throwing.
			if (String.valueOf(pager.getChildAt(i).getTag()).contains(click)) return pager.getChildAt(i);
		}
		throw new AssertionError("no banner page " + click);
	}

	/** Sends a touch event with one pointer per x, all at height y. */
	private void finger(View v, int action, float y, float... xs) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow the x index, so finger i in one call is the same finger i in the
			// next.
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xs[i];
			at[i].y = y;
		}
		long now = SystemClock.uptimeMillis();
		// After the pointer count and arrays come metaState 0, buttonState 0, x and y precision 1,
		// deviceId 0, edgeFlags 0, source 0 and flags 0.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		idle();
	}

	private ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Waits for count data rows, then returns the text a person sees in each row (scrolled into view). */
	private List<String> rows(final ListView list, final int textId, final int count) {
		waitUntil(count + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return shown(list, textId).size() == count;
			}
		});
		// The rows are read again after the wait and returned, so the caller gets the texts that
		// met the count.
		return shown(list, textId);
	}

	/** Waits until the rows show exactly these texts. */
	private void waitRows(final ListView list, final int textId, String... texts) {
		final List<String> want = Arrays.asList(texts);
		waitUntil("rows " + want, new Callable<Boolean>() {
			public Boolean call() {
				return want.equals(shown(list, textId));
			}
		});
	}

	private List<String> shown(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		// Loops over data rows only: the adapter's count less the header and footer views.
		for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	private View row(ListView list, int i) {
		// Asks the adapter for a new view with no convertView, so the text comes from binding
		// alone, whatever is on screen or scrolled away.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}
}
