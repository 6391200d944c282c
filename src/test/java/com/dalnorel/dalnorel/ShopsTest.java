/*
 * Drives the shops tab through its screens and checks what they show against the backend's seeded
 * store. Four static helpers find and tap views by their shown text. withText searches a view
 * tree, and tapItem and chooseFilter build on it to pick list items and filter rows. shopNames
 * reads the shop list back in screen order. Each test starts the app, opens the tab with its
 * bottom button, taps through to a screen and asserts on its texts, toasts, dialogs or the store.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.dalnorel.app.R;
import com.dalnorel.net.ApiService;
import com.dalnorel.testing.Host;
import com.dalnorel.userview.VMoneyContentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shops tab: city, menu, category grid and list with its filters and search, the nearby map. */
public class ShopsTest extends TabTestBase {

	/** The shown TextView under root whose text is text, or null. */
	static View withText(View root, String text) {
		// A hidden view hides its whole subtree, so nothing under it can match.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Texts are trimmed before the exact comparison, so spaces or newlines around a label
		// still match.
		if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)) {
			return root;
		}
		// Children are searched depth first and in order, so the first match in that walk is
		// returned; a leaf view ends the loop at once.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = withText(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** Taps the shown item of the list or grid that shows text. */
	static void tapItem(AdapterView<?> list, String text) {
		// Only the rows now laid out are searched, so an item scrolled out of view is reported as
		// missing.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (withText(list.getChildAt(i), text) != null) {
				// Child indexes count from the first shown row: with adapter position 3 at the
				// top, child 2 is position 5.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError(text + " not in " + textsIn(list));
	}

	/** Opens tab `tab` of the screen's filter bar, taps the row showing text and lets the list load. */
	static void chooseFilter(Activity screen, int tab, String text) throws Exception {
		ViewGroup bar = (ViewGroup) screen.findViewById(R.id.filter_tab_view);
		List<View> buttons = new ArrayList<View>();
		// Only ToggleButtons are counted, so `tab` indexes the filter tabs and skips any other
		// views in the bar.
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof ToggleButton) {
				buttons.add(bar.getChildAt(i));
			}
		}
		buttons.get(tab).performClick();
		// The short wait lets the tab's popup open; its panel is then read from the latest popup
		// window the application shows.
		Host.run(200);
		View panel = shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView();
		View row = withText(panel, text);
		assertNotNull(text + " not in " + textsIn(panel), row);
		row.performClick();
		// The longer wait lets the filtered list load before the caller reads it.
		Host.run(1000);
	}

	/** The shop names a ComListActivity shows, in order. */
	static List<String> shopNames(Activity list) {
		List<String> out = new ArrayList<String>();
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.vsh_list_view);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.cell_com_name);
			// Rows without a shop name view, such as a footer, are skipped.
			if (name != null) {
				out.add(name.getText().toString());
			}
		}
		return out;
	}

	@Test
	public void cityChosenInTheHeaderReloadsTheTabForThatCity() throws Exception {
		TabActivity main = startApp();
		Activity shops = openTab(main, R.id.tab_com, "com_list");
		shops.findViewById(R.id.reselect_city_but).performClick();
		Activity select = Host.follow(main, 1000, 10000);
		AdapterView<?> cities = (AdapterView<?>) select.findViewById(R.id.city_name_list);
		((TextView) select.findViewById(R.id.select_city_search)).setText("洛阳");
		// The wait lets the search box narrow the city list.
		Host.run(500);
		// The first text in the list is left out, so the rows after it must be exactly the one
		// matching city.
		assertEquals(Arrays.asList("洛阳市"), textsIn(cities).subList(1, textsIn(cities).size()));
		tapItem(cities, "洛阳市");

		Host.follow(select, 1000, 10000);
		View list = shops.findViewById(R.id.tg_list);
		// Waits until the previous city's shop leaves the list, which marks the reload for the
		// chosen city as done.
		MainTabsTest.runUntil(() -> !textsIn(list).contains("老城烩面馆"));
		assertShows(textsIn(list), seed("shops", "city_id", "410300", "com_name"));
		assertEquals("洛阳市", ((TextView) shops.findViewById(R.id.select_city_name)).getText().toString());
	}

	@Test
	public void menuOpensTheDailySignInAndTellsOfTheOthers() throws Exception {
		app.saveUserInfo(ApiService.userLogin(app, PHONE, PASS));
		TabActivity main = startApp();
		Activity shops = openTab(main, R.id.tab_com, "com_list");
		for (int id : new int[] { R.id.index_menu_button_2, R.id.index_menu_button_3, R.id.index_menu_button_4 }) {
			// Clearing toasts first means a button that shows none fails the check instead of
			// passing on the previous button's toast.
			ShadowToast.reset();
			shops.findViewById(id).performClick();
			assertEquals("即将开放", ShadowToast.getTextOfLatestToast());
		}
		shops.findViewById(R.id.index_menu_button_1).performClick();
		assertEquals(VMoneyContentActivity.class, Host.follow(main, 1000, 10000).getClass());
	}

	@Test
	public void categoryListsItsShopsAndADistanceLeavesTheFarOneOut() throws Exception {
		TabActivity main = startApp();
		Activity shops = openTab(main, R.id.tab_com, "com_list");
		tapItem((AdapterView<?>) shops.findViewById(R.id.home_type_grid_view), "美食");
		Activity list = Host.follow(main, 1000, 10000);
		assertEquals(Arrays.asList("老城烩面馆", "洛阳水席"), shopNames(list));

		// Filter tab 1 is distance; within 5 km one of the two shops remains.
		chooseFilter(list, 1, "5公里内");
		assertEquals(Arrays.asList("老城烩面馆"), shopNames(list));
		// Tab 0 sets the category back to all before tab 2 sorts by newest, so the expected order
		// includes a shop from another category.
		chooseFilter(list, 0, "全部分类");
		chooseFilter(list, 2, "最新加入");
		assertEquals(Arrays.asList("绿城快捷酒店", "老城烩面馆"), shopNames(list));
		Host.screenshot(list, "C2_shop_list");
	}

	@Test
	public void searchFromTheListComesBackFilteredByTheKey() throws Exception {
		TabActivity main = startApp();
		Activity shops = openTab(main, R.id.tab_com, "com_list");
		shops.findViewById(R.id.all_goods_but).performClick();
		Activity list = Host.follow(main, 1000, 10000);
		assertEquals(4, shopNames(list).size());

		// Searches for the key from the list's search button; the reloaded list must then hold
		// only 星光KTV.
		WebSearchScanTest.search(list, R.id.search_button, "KTV", R.id.com_search_but);
		assertEquals(Arrays.asList("星光KTV"), shopNames(list));
	}

	@Test
	public void mapShowsNearbyShopsAndAMarkerOpensTheShop() throws Exception {
		TabActivity main = startApp();
		Activity shops = openTab(main, R.id.tab_com, "com_list");
		shops.findViewById(R.id.show_map_but).performClick();
		Activity map = Host.follow(main, 1000, 10000);
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.home_map)).getMap();
		// The count text reports the shops found under the default filter; choosing the 5 km
		// filter raises it from 1 to 2.
		assertEquals("找到附近1商家", ((TextView) map.findViewById(R.id.map_res_text)).getText().toString());

		chooseFilter(map, 1, "5公里以内");
		assertEquals("找到附近2商家", ((TextView) map.findViewById(R.id.map_res_text)).getText().toString());
		Map<String, Object> shop = backend.store().find("shops", "com_name", "老城烩面馆");
		Marker marker = null;
		// Every overlay is cast to Marker and matched by exact latitude parsed from the store's
		// string, so the marker must carry that same value; with no match the marker stays null.
		for (Overlay o : baiduMap.getOverlays()) {
			if (((Marker) o).getPosition().latitude == Double.parseDouble((String) shop.get("com_map_lat"))) {
				marker = (Marker) o;
			}
		}
		// Tapping the marker opens a dialog naming the shop, and tapping that name opens the
		// shop's info screen.
		baiduMap.performMarkerClick(marker);
		TextView name = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fujing_com_name);
		assertEquals("老城烩面馆", name.getText().toString());
		name.performClick();
		Activity info = Host.follow(map, 2000, 10000);
		assertEquals(ComInfoActivity.class, info.getClass());
		// The info screen receives the shop's id as the comId string extra.
		assertEquals("1", info.getIntent().getStringExtra("comId"));
		assertFalse(textsIn(info.findViewById(R.id.com_info_name)).isEmpty());
	}
}
