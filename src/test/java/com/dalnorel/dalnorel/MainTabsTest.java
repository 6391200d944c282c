/*
 * Tests MainActivity's tab shell and the load-error and pull-to-refresh paths of the goods and
 * shops home tabs. Shell state is read through MainActivity's static views, and a tab's activity
 * through the local activity manager. Loads fail when the backend is stopped before startApp and
 * recover when a new BackendServer is started on port 80 and assigned to the shared field. The
 * retry and pull helpers wait with runUntil, which runs the looper in 100 ms steps until a
 * condition holds. The error view hides the tab bar and the data view shows it, and
 * assertErrorView and assertDataView check both.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.TabActivity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dalnorel.app.R;
import com.dalnorel.stubs.backend.BackendServer;
import com.dalnorel.testing.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** S3 the tab shell (MainActivity) and S5 retry and pull to refresh on the two home tabs. */
public class MainTabsTest extends TabTestBase {

	private static Activity tab(TabActivity main) {
		// The activity of the tab currently shown in the shell.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private static boolean shown(Activity a, int id) {
		// INVISIBLE and GONE both count as not shown; unlike isShown, the parents' visibility is
		// not checked.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void assertErrorView(Activity home) {
		assertTrue(shown(home, R.id.home_load_error_view));
		assertTrue(shown(home, R.id.load_error_click_view));
		assertFalse(shown(home, R.id.home_refresh_view));
		assertFalse(MainActivity.mainTabGroup.isShown());
	}

	private static void assertDataView(Activity home, String text) {
		assertFalse(shown(home, R.id.home_load_error_view));
		assertTrue(shown(home, R.id.home_refresh_view));
		assertTrue(MainActivity.mainTabGroup.isShown());
		List<String> texts = Host.visibleTexts(home);
		// The message lists the visible texts so a failure shows what loaded.
		assertTrue(text + " not in " + texts, texts.contains(text));
	}

	/** Runs the main looper until the condition holds (at most 10 s of its clock). */
	static void runUntil(BooleanSupplier done) throws Exception {
		// At most 100 runs of 100 ms, 10000 ms in all. A timeout does not fail here; the caller's
		// next assert does.
		for (int t = 0; t < 10000 && !done.getAsBoolean(); t += 100) {
			Host.run(100);
		}
	}

	/** Taps the retry view and lets the loads answer. */
	private static void retry(Activity home) throws Exception {
		home.findViewById(R.id.load_error_click_view).performClick();
		// The loading view appears as soon as the retry is tapped, before any answer.
		assertTrue(shown(home, R.id.load_error_loading_view));
		// Waits until the loading ends, or the error view is gone because data arrived.
		runUntil(() -> !shown(home, R.id.load_error_loading_view) || !shown(home, R.id.home_load_error_view));
		Host.run(300);
	}

	/** Pulls the home's refresh view and waits for its 刷新完成. */
	private static void pull(Activity home) throws Exception {
		drag(home.findViewById(R.id.home_refresh_view));
		// Cleared after the drag so a toast from an earlier refresh cannot end this wait.
		ShadowToast.reset();
		runUntil(() -> "刷新完成".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A finger pulling the refresh view down from its top by 300 px and letting go. */
	static void drag(View v) {
		long t = SystemClock.uptimeMillis();
		// Five events 20 ms apart at x 100. y goes from 10 to 310, a 300 px pull; the last move
		// and the release happen at the same y.
		float[] ys = { 10, 40, 120, 310, 310 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
			v.dispatchTouchEvent(e);
			// Each event is recycled after dispatch; obtain takes it from a shared pool.
			e.recycle();
		}
	}

	private static void back(Activity main, int action) {
		// DOWN and UP are sent separately because the shell acts on each: DOWN returns to the home
		// tab and UP shows the exit toast.
		main.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void theFiveButtonsSwitchTabs() throws Exception {
		TabActivity main = startApp();
		assertEquals("home", main.getTabHost().getCurrentTabTag());
		assertTrue(tab(main) instanceof GoodsHomeActivity);
		// Each row holds a button id, the tab tag it selects and the activity class that tab
		// hosts; the last row switches back to home.
		Object[][] buttons = { { R.id.tab_com, "com_list", HomeActivity.class },
				{ R.id.tab_goods, "goods_list", SheQuActivity.class },
				{ R.id.tab_cart, "user_cart", UserCartActivity.class },
				{ R.id.tab_account, "user_account", AccountActivity.class },
				{ R.id.tab_home, "home", GoodsHomeActivity.class } };
		for (Object[] b : buttons) {
			main.findViewById((Integer) b[0]).performClick();
			Host.run(300);
			assertEquals(b[1], main.getTabHost().getCurrentTabTag());
			assertEquals(b[2], tab(main).getClass());
		}
	}

	@Test
	public void cartBadgeShowsTheCartCount() throws Exception {
		TabActivity main = startApp();
		assertFalse(MainActivity.cartMessage.isShown()); // empty cart
		MainActivity.comBut.performClick(); // the shops tab's page shows the tab bar again
		Host.run(300);
		assertFalse("badge shown for an empty cart", MainActivity.cartMessage.isShown());

		// setCartGoodsNumber only stores the count; the static setCartMessage refreshes the badge
		// from it, and 0 hides it.
		app.setCartGoodsNumber(3);
		MainActivity.setCartMessage();
		assertTrue(MainActivity.cartMessage.isShown());
		assertEquals("3", MainActivity.cartMessage.getText().toString());
		app.setCartGoodsNumber(0);
		MainActivity.setCartMessage();
		assertFalse(MainActivity.cartMessage.isShown());
	}

	@Test
	public void backGoesHomeAndASecondBackWithin2sExits() throws Exception {
		TabActivity main = startApp();
		// A fixed pid lets wasKilled tell whether the exit killed this process.
		ShadowProcess.setPid(4321);
		MainActivity.cartBut.performClick();
		Host.run(300);
		assertFalse(MainActivity.homeBut.isChecked());
		back(main, KeyEvent.ACTION_DOWN);
		assertEquals("home", main.getTabHost().getCurrentTabTag());
		assertTrue(MainActivity.homeBut.isChecked());
		back(main, KeyEvent.ACTION_UP);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The first back only toasts; the process is still alive.
		assertFalse(ShadowProcess.wasKilled(4321));

		back(main, KeyEvent.ACTION_DOWN); // again within 2 s: the process ends
		back(main, KeyEvent.ACTION_UP);
		// A second back within 2 s of the toast kills the process.
		assertTrue(ShadowProcess.wasKilled(4321));
	}

	@Test
	public void goodsHomeRetriesAFailedLoad() throws Exception {
		// Stopped before startApp, so the first load of the home tab fails.
		backend.stop();
		TabActivity main = startApp();
		Activity home = tab(main);
		assertTrue(home instanceof GoodsHomeActivity);
		assertErrorView(home);

		retry(home); // still down
		assertErrorView(home);

		// The new server replaces the shared field so later tests and teardown use the running
		// one.
		backend = new BackendServer(80).start();
		retry(home);
		assertDataView(home, "新郑红枣");
		// Both a goods name and a shop name come from the reloaded home data.
		assertDataView(home, "达诺自营店");
	}

	@Test
	public void shopsHomeRetriesAFailedLoad() throws Exception {
		backend.stop();
		TabActivity main = startApp();
		// the tab bar is hidden while the goods home fails; other screens switch tabs by clicking
		MainActivity.comBut.performClick();
		Host.run(300);
		Activity shops = tab(main);
		assertTrue(shops instanceof HomeActivity);
		assertErrorView(shops);

		backend = new BackendServer(80).start();
		retry(shops);
		assertDataView(shops, "老城烩面馆");
	}

	@Test
	public void pullToRefreshReloadsTheGoodsHome() throws Exception {
		TabActivity main = startApp();
		Activity home = tab(main);
		assertDataView(home, "新郑红枣");
		// Renaming goods "1" in the store shows that the pull fetches fresh data instead of
		// redrawing the old data.
		backend.store().find("goods", "goods_id", "1").put("goods_name", "新郑灰枣");

		pull(home);
		assertDataView(home, "新郑灰枣");
	}

	@Test
	public void pullToRefreshReloadsTheShopsHome() throws Exception {
		TabActivity main = startApp();
		MainActivity.comBut.performClick();
		Host.run(300);
		Activity shops = tab(main);
		assertDataView(shops, "老城烩面馆");
		// Renames shop "1" so the refreshed shops home can be told apart from the first load.
		backend.store().find("shops", "com_id", "1").put("com_name", "老城烩面总店");

		pull(shops);
		assertDataView(shops, "老城烩面总店");
	}
}
