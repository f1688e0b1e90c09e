/*
 * Checks MainActivity's start and tab switching under Robolectric. The first test clicks each
 * bottom menu in turn and reads the private fragment fields by reflection, to see that only the
 * matching fragment is visible and only its label has the selected colour. The other tests
 * recreate Main to count the children of its containers, and build screens that no tab opens to
 * see that their windows show.
 */
package com.dorsario.wyyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.dorsario.wyyf.fragment.HomeFragment;

import com.dorsario.wyyf.fragment.activity.OneClickStayActivity;
import com.dorsario.wyyf.fragment.activity.ResetpwdActivity;
import com.dorsario.wyyf.fragment.activity.UpdataUser;
import com.dorsario.wyyf.fragment.activity.zby.activity.GoodsChoiceActivity;
import com.dorsario.wyyf.fragment.activity.zby.activity.HomePageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The start: launcher, Main's four tabs and the first Back. */
public class StartTest extends JobTestBase {

	@Test
	public void launcherOpensMainWhoseTabsSwitch() {
		MainActivity main = startApp();
		assertTrue(visible(main, "homeFragment"));
		// The selected and normal colours are read from resources, so the test follows the app's
		// colour values.
		int selected = main.getResources().getColor(R.color.title_bg);
		int normal = main.getResources().getColor(R.color.menu_text);
		assertEquals(selected, ((TextView) main.findViewById(R.id.text_home)).getCurrentTextColor());

		int[] menus = {R.id.menu_mall, R.id.menu_shopping, R.id.menu_mine, R.id.menu_home};
		int[] texts = {R.id.text_mall, R.id.text_shopping, R.id.text_mine, R.id.text_home};
		String[] screens = {"mallFragment", "shoppingFragment", "mineFragment", "homeFragment"};
		// menus, texts and screens are parallel arrays; Home comes last, so the loop ends on the
		// Home tab before Back is pressed.
		for (int i = 0; i < menus.length; i++) {
			click(main, menus[i]);
			main.getSupportFragmentManager().executePendingTransactions();
			// Every pass checks all four fragments, so a tab switch that leaves another fragment
			// visible fails.
			for (String s : screens) assertEquals(s.equals(screens[i]), visible(main, s));
			for (int t : texts) assertEquals(t == texts[i] ? selected : normal, ((TextView) main.findViewById(t)).getCurrentTextColor());
			// The home menu's sub-items show only on the Home tab.
			assertEquals(i == 3 ? View.VISIBLE : View.GONE, HomeFragment.housekeeperView.getVisibility());
		}

		// A first Back only shows the exit toast; the activity must stay open.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
	}

	/** Recreated, as on rotation, Main holds only its own fresh Home fragment, and the cart tab one cart list. */
	@Test
	public void recreatedMainShowsOneFragment() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		click(main.get(), R.id.menu_shopping);
		// recreate destroys and rebuilds the activity; idle runs the rebuilt one's pending work
		// before the counts.
		main.recreate();
		idle();
		// A single child under content means the restored Home fragment was not added next to a
		// new one.
		assertEquals(1, ((ViewGroup) main.get().findViewById(R.id.content)).getChildCount());
		click(main.get(), R.id.menu_shopping);
		assertEquals(1, ((ViewGroup) main.get().findViewById(R.id.cart_content)).getChildCount());
	}

	private boolean visible(MainActivity main, String field) {
		Fragment f = ReflectionHelpers.getField(main, field);
		// A field that was never set is null, which counts as not visible.
		return f != null && f.isVisible();
	}

	/** Screens that no tab reaches still open with their resources. */
	@Test
	public void unreachedScreensOpen() {
		Class<?>[] screens = {OneClickStayActivity.class, ResetpwdActivity.class, UpdataUser.class,
				GoodsChoiceActivity.class, HomePageActivity.class};
		for (Class<?> s : screens) {
			// Each screen's simple name is the failure message, and its decor view must be shown
			// once setup completes.
			assertTrue(s.getSimpleName(), Robolectric.buildActivity(s.asSubclass(android.app.Activity.class)).setup().get().getWindow().getDecorView().isShown());
		}
	}
}
