/*
 * Tests for the share-hall list (FenHongGoodsListActivity), reached from the home tab's type grid
 * or its all-goods button, and for the coin mall (CenterGoodsListActivity) in the account grid.
 * Entry to the hall is gated. A logged-out tap toasts and opens login, and when the store's
 * site_info has is_need_tuijian set to "1" a referrer dialog must be confirmed first, so tests set
 * that flag before startApp. shown reduces a list screen to the seeded goods names it displays, in
 * view order, which lets the sort, search, filter and paging checks compare exact lists.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.stubs.backend.BackendStore.User;
import com.dalnorel.testing.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** G3–G5: the profit-share hall behind its login and referrer gate, its list controls, and the coin mall. */
public class GoodsListTest extends TabTestBase {

	/** The goods names a list screen shows, in their order. */
	List<String> shown(Activity list) {
		// The seeded goods names, taken unfiltered, separate goods titles from prices and labels
		// in the row texts.
		List<String> names = seed("goods", null, null, "goods_name");
		List<String> out = new ArrayList<String>();
		// Both containers are read so the result holds in either display style; grid names come
		// before list names.
		for (int id : new int[] { R.id.goods_list_grid, R.id.goods_list }) {
			for (String text : textsIn(list.findViewById(id))) {
				// A name shown twice is kept twice, so duplicated paging shows up as a failed
				// equality.
				if (names.contains(text)) {
					out.add(text);
				}
			}
		}
		return out;
	}

	static void tap(Activity screen, int id) throws Exception {
		// performClick also fires on a hidden view, so this check stops a hidden control from
		// passing unnoticed.
		assertTrue(screen.findViewById(id).isShown());
		screen.findViewById(id).performClick();
		Host.run(1000);
	}

	static void clickItem(Activity screen, int gridId, int position) {
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(gridId);
		// position serves as child index, position and id. It points at the right cell only while
		// the grid is unscrolled; position 1 is the second cell.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/** Types the code into the referrer dialog and confirms it. */
	static void bindReferrer(String code) throws Exception {
		// The code goes into the latest dialog's user_name_edit field; the positive button sends
		// it.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.user_name_edit)).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void shareHallAsksForLoginThenAReferrerThenListsTheCategory() throws Exception {
		// With is_need_tuijian set to "1", the hall requires a referrer before it lists goods.
		backend.store().object("site_info").put("is_need_tuijian", "1");
		// The new user's tuiJianMa is the code typed into the dialog later.
		User referrer = backend.store().addUser("13900000001", "推荐人", "123456", "");
		TabActivity main = startApp();
		Activity home = main.getLocalActivityManager().getActivity("home");

		// The home type grid's second cell opens the hall; logged out it toasts and opens login.
		clickItem(home, R.id.home_type_grid_view, 1);
		assertEquals("请先登录.", ShadowToast.getTextOfLatestToast());
		Activity login = Host.follow(main, 1000, 10000);
		assertEquals(UserLoginActivity.class, login.getClass());
		// A successful login returns to the shell, so the same home activity can be tapped again.
		assertSame(main, LoginTest.logIn(login, PHONE, PASS));

		// Now logged in, the tap shows the referrer dialog instead of the list.
		clickItem(home, R.id.home_type_grid_view, 1);
		bindReferrer(referrer.tuiJianMa);
		Activity list = Host.follow(main, 1500, 10000);

		assertEquals(FenHongGoodsListActivity.class, list.getClass());
		assertEquals(referrer.id, backend.store().userById(USER_ID).referrerId);
		// Only the two goods of this hall category are listed.
		assertEquals(Arrays.asList("竹纤维毛巾", "洗衣凝珠"), shown(list));
		Host.screenshot(list, "G3_share_hall");
	}

	@Test
	public void aWrongReferrerCodeShowsTheServersMessageAndStaysHome() throws Exception {
		backend.store().object("site_info").put("is_need_tuijian", "1");
		saveLoginOfEarlierRun();
		TabActivity main = startApp();

		main.getLocalActivityManager().getActivity("home").findViewById(R.id.all_goods_but).performClick();
		bindReferrer("NOSUCH");

		// A rejected code leaves the app on the shell, toasts the server's message and stores no
		// referrer.
		assertSame(main, Host.follow(main, 1500, 10000));
		assertEquals("推荐人不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("", backend.store().userById(USER_ID).referrerId);
	}

	@Test
	public void shareHallSortsSearchesClearsSwitchesPayTypeAndStyle() throws Exception {
		// The referrer flag is not set here, so the all-goods button opens the hall directly.
		saveLoginOfEarlierRun();
		TabActivity main = startApp();
		main.getLocalActivityManager().getActivity("home").findViewById(R.id.all_goods_but).performClick();
		Activity list = Host.follow(main, 1500, 10000);
		assertEquals(Arrays.asList("荥阳柿饼", "中牟大蒜", "原阳大米"), shown(list));

		tap(list, R.id.goods_list_price_sort_button);
		// Sort order is compared by name; a second tap on the price sort reverses the first tap's
		// order exactly.
		assertEquals(Arrays.asList("中牟大蒜", "荥阳柿饼", "原阳大米"), shown(list));
		tap(list, R.id.goods_list_price_sort_button);
		assertEquals(Arrays.asList("原阳大米", "荥阳柿饼", "中牟大蒜"), shown(list));
		tap(list, R.id.goods_list_xiaoliang_sort_button);
		assertEquals(Arrays.asList("荥阳柿饼", "原阳大米", "中牟大蒜"), shown(list));
		tap(list, R.id.goods_list_createtime_sort_button);
		assertEquals(Arrays.asList("中牟大蒜", "原阳大米", "荥阳柿饼"), shown(list));

		((TextView) list.findViewById(R.id.search_keyword)).setText("柿");
		tap(list, R.id.goods_search_but);
		assertEquals(Arrays.asList("荥阳柿饼"), shown(list));
		assertEquals("柿", ((TextView) list.findViewById(R.id.filter_search_name)).getText().toString());
		// Clearing the search keeps the last sort, creation time, as the earlier create-time order
		// shows.
		tap(list, R.id.filter_search_clear_button);
		assertEquals(Arrays.asList("中牟大蒜", "原阳大米", "荥阳柿饼"), shown(list));
		tap(list, R.id.filter_cate_clear_button);
		// every category of the hall, coin goods only
		assertEquals(Arrays.asList("中牟大蒜", "原阳大米", "荥阳柿饼", "洗衣凝珠", "竹纤维毛巾"), shown(list));

		tap(list, R.id.buy_type_group_button2);
		// The second pay-type button lists other goods and fills the category grid with the haitao
		// categories.
		assertEquals(Arrays.asList("玻尿酸面膜", "保湿面霜"), shown(list));
		assertShows(textsIn(list.findViewById(R.id.cate_list_grid_view)), seed("haitao_goods_cates", null, null, "cate_name"));
		tap(list, R.id.goods_list_change_style_button);
		// Switching style hides the grid and shows the same goods as a list.
		assertEquals(View.GONE, list.findViewById(R.id.goods_list_grid).getVisibility());
		assertEquals(Arrays.asList("玻尿酸面膜", "保湿面霜"), shown(list));
		Host.screenshot(list, "G4_share_hall_cash_list");
	}

	@Test
	public void shareHallLoadsALongCategoryPageByPage() throws Exception {
		// Goods 9 is the template: each copy keeps its category and other fields and gets ids
		// 101–123 and its own name.
		Map<String, Object> towel = backend.store().find("goods", "goods_id", "9");
		for (int i = 1; i <= 23; i++) {
			// The map is copied so the template row is not changed.
			Map<String, Object> g = new HashMap<String, Object>(towel);
			g.put("goods_id", String.valueOf(100 + i));
			g.put("goods_name", "毛巾" + i);
			backend.store().list("goods").add(g);
		}
		saveLoginOfEarlierRun();
		TabActivity main = startApp();
		clickItem(main.getLocalActivityManager().getActivity("home"), R.id.home_type_grid_view, 1);
		// Longer waits let the later pages load after the first.
		Activity list = Host.follow(main, 2500, 15000);

		List<String> names = seed("goods", "share_cate_id", "12", "goods_name");
		// Two seeded goods plus the 23 copies make 25 in category 12.
		assertEquals(25, names.size());
		// Equality with the seed order shows the pages were appended with no gap, repeat or
		// reordering.
		assertEquals(names, shown(list));
	}

	@Test
	public void coinMallFromTheAccountGridListsSortsAndSearchesItsGoods() throws Exception {
		saveLoginOfEarlierRun();
		TabActivity main = startApp();
		Activity account = openTab(main, R.id.tab_account, "user_account");

		// The account grid's second cell opens the coin mall.
		clickItem(account, R.id.account_grid_view, 1);
		Activity list = Host.follow(main, 1500, 10000);
		assertEquals(CenterGoodsListActivity.class, list.getClass());
		assertEquals(Arrays.asList("新郑枣片", "黄河鲤鱼礼盒"), shown(list));
		// Coin goods show a coin price and an extra cash amount.
		assertShows(Host.visibleTexts(list), Arrays.asList("50.0", "+20.0元"));

		tap(list, R.id.goods_list_price_sort_button);
		assertEquals(Arrays.asList("黄河鲤鱼礼盒", "新郑枣片"), shown(list));
		((TextView) list.findViewById(R.id.search_keyword)).setText("枣");
		tap(list, R.id.goods_search_but);
		assertEquals(Arrays.asList("新郑枣片"), shown(list));
		Host.screenshot(list, "G5_coin_mall");
	}
}
