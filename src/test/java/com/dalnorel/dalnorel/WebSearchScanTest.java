/*
 * Checks where the app's ads, web page screens, searches and scanner lead, by tapping through a
 * started app and following each screen the host launches. The page method holds a banner
 * ViewPager on one page, assertTargetOpens checks the screen an ad opens against the ad_type and
 * target fields of its backend row, and assertBannerTargets walks the backend's ads list for one
 * slot, matching the n-th ad of that slot to pager page n. Web screens are checked by the last URL
 * their WebView loaded and, through assertServed, by fetching that URL from the local backend over
 * HTTP.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.stubs.backend.BackendStore;
import com.dalnorel.testing.Host;
import com.zxing.activity.CaptureActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** G2 banner and ad targets, U30/U32 the web page screen, G6 keyword search, G7 scan. */
public class WebSearchScanTest extends TabTestBase {

	/**
	 * Shows page i of the pager and returns it. The banners turn by themselves with a smooth scroll,
	 * which the host never draws forward: jump away and back until page i stays in place.
	 */
	static View page(ViewPager pager, int i) throws Exception {
		// Repeats until both the item and the scroll offset sit on page i: on a pager 720 pixels
		// wide, page 2 needs item 2 at scrollX 1440; it fails after 20 tries.
		for (int t = 0; pager.getCurrentItem() != i || pager.getScrollX() != i * pager.getWidth(); t++) {
			assertTrue("page " + i + " does not stay", t < 20);
			// Jumps without animation to the next page, wrapping, and straight back: with 3 pages,
			// i = 2 goes to 0 and then to 2 again.
			pager.setCurrentItem((i + 1) % pager.getAdapter().getCount(), false);
			pager.setCurrentItem(i, false);
			// 100 ms of looper time lets a turn that moves the pager off page i show up in the
			// next check.
			Host.run(100);
		}
		// The shown page is picked by position, the child whose left edge equals the scroll
		// offset, not by child index.
		for (int c = 0; c < pager.getChildCount(); c++) {
			if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(c);
			}
		}
		fail("page " + i + " not shown");
		// fail throws AssertionError, so this return is never reached.
		return null;
	}

	static String loaded(Activity web) {
		// Robolectric's WebView shadow records the last URL passed to the view, which these tests
		// take as the page shown.
		return shadowOf((WebView) web.findViewById(R.id.ad_web_view)).getLastLoadedUrl();
	}

	/** The backend stand-in answers the page (over http) with a plain HTML page titled with its path and query. */
	static void assertServed(String url) throws Exception {
		// Only a leading https: becomes http:, and an http URL is fetched as it is.
		URL page = new URL(url.replaceFirst("^https:", "http:"));
		HttpURLConnection http = (HttpURLConnection) page.openConnection();
		assertEquals(200, http.getResponseCode());
		assertTrue(http.getContentType().startsWith("text/html"));
		try (InputStream in = http.getInputStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// getFile is the path with its query, so for info.php?id=2 the title must read
			// /mobile/info.php?id=2.
			assertTrue(html, html.contains("<title>" + page.getFile() + "</title>"));
		}
	}

	/** Taps an ad and checks its target by type: 1 goods, 2 shop, 3 a toast, 4 the web page; then goes back. */
	static void assertTargetOpens(TabActivity main, View ad, Map<String, Object> seed) throws Exception {
		// Cleared so that a toast left by an earlier ad cannot satisfy the type 3 check.
		ShadowToast.reset();
		ad.performClick();
		Activity screen = Host.follow(main, 1000, 10000);
		String type = BackendStore.str(seed, "ad_type");
		if (type.equals("3")) {
			// Type 3 opens no screen, so following stays on the main tab screen.
			assertSame(main, screen);
			assertEquals("套餐类型暂未开放", ShadowToast.getTextOfLatestToast());
			return;
		}
		// Type 1 opens goods info, type 2 the shop page, and any other type the web page screen.
		assertEquals(type.equals("1") ? GoodsInfoActivity.class : type.equals("2") ? ComInfoActivity.class
				: AdActivity.class, screen.getClass());
		String target = BackendStore.str(seed, "target_id");
		if (type.equals("1")) {
			assertEquals(target, screen.getIntent().getStringExtra("goods_id"));
		} else if (type.equals("2")) {
			assertEquals(target, screen.getIntent().getStringExtra("comId"));
		} else {
			// For the web page screen the URL loaded must be the ad's ext_url.
			assertEquals(BackendStore.str(seed, "ext_url"), loaded(screen));
		}
		screen.finish();
		// Finishing the target and following must land on main again, so the next ad starts from
		// the tab screen.
		assertSame(main, Host.follow(screen, 1000, 10000));
	}

	void assertBannerTargets(TabActivity main, Activity tab, int pagerId, String slot) throws Exception {
		// i counts only the ads of this slot, so the ads list must hold them in the pager's page
		// order.
		int i = 0;
		for (Map<String, Object> ad : backend.store().list("ads")) {
			if (slot.equals(BackendStore.str(ad, "slot"))) {
				assertTargetOpens(main, page((ViewPager) tab.findViewById(pagerId), i++), ad);
			}
		}
	}

	@Test
	public void bannersAndTheAccountAdOpenTheirTargets() throws Exception {
		TabActivity main = startApp();
		// The home tab's activity is found by its tag through the local activity manager.
		assertBannerTargets(main, main.getLocalActivityManager().getActivity("home"), R.id.ad_viewpager, "goods_scroll");
		Activity shops = openTab(main, R.id.tab_com, "com_list");
		assertBannerTargets(main, shops, R.id.ad_viewpager, "index");
		assertBannerTargets(main, shops, R.id.ad_viewpager_sub1, "sub_1");
		assertBannerTargets(main, shops, R.id.ad_viewpager_sub2, "sub_2");
		Activity account = openTab(main, R.id.tab_account, "user_account");
		// The account ad is a single image whose row is the user_account_ad object.
		assertTargetOpens(main, account.findViewById(R.id.user_account_ad_image), backend.store().object("user_account_ad"));
	}

	@Test
	public void howToShareOpensTheStandInsPage() throws Exception {
		TabActivity main = startApp();
		openTab(main, R.id.tab_account, "user_account").findViewById(R.id.how_to_share_button).performClick();
		Activity web = Host.follow(main, 1000, 10000);
		assertEquals(AdActivity.class, web.getClass());
		assertEquals("http://www.shop.example/mobile/h5.php", loaded(web));
		// The same URL must also be served as an HTML page titled with its path.
		assertServed(loaded(web));
	}

	@Test
	public void aTaobaoLinkGoesToTheOutsideBrowser() throws Exception {
		String url = "http://dd.m.taobao.com/item.htm?id=5";
		Map<String, Object> ad = backend.store().object("user_account_ad");
		// Type 4 makes the account ad open the web page screen with this taobao URL.
		ad.put("ad_type", "4");
		ad.put("ext_url", url);
		TabActivity main = startApp();
		openTab(main, R.id.tab_account, "user_account").findViewById(R.id.user_account_ad_image).performClick();
		Host.run(100);
		// The web screen is launched by hand rather than by follow, because follow would take the
		// browser intent from the queue and drop it, as it has no component.
		Activity web = Host.launch(Host.nextStarted(main));
		assertEquals(AdActivity.class, web.getClass());

		Intent browser = Host.nextStarted(web);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());
		assertEquals("访问限制，正在打开外部浏览器...", ShadowToast.getTextOfLatestToast());
		// The web screen finishes itself after handing the link to the browser, so following lands
		// back on main.
		assertSame(main, Host.follow(web, 1000, 10000));
	}

	/** Opens the search screen with the list's button, searches the key with the search button and comes back to the list. */
	static void search(Activity list, int openId, String key, int searchId) throws Exception {
		list.findViewById(openId).performClick();
		Activity search = Host.follow(list, 1000, 10000);
		((TextView) search.findViewById(R.id.search_keyword)).setText(key);
		search.findViewById(searchId).performClick();
		// The search screen must close itself and leave the list on top again.
		assertEquals(list, Host.follow(search, 1500, 10000));
	}

	Activity openSearch(TabActivity main, Activity shopList) throws Exception {
		shopList.findViewById(R.id.search_button).performClick();
		Activity search = Host.follow(main, 1000, 10000);
		assertEquals(SearchActivity.class, search.getClass());
		return search;
	}

	@Test
	public void shopSearchKeyComesBackToTheShopList() throws Exception {
		TabActivity main = startApp();
		openTab(main, R.id.tab_com, "com_list").findViewById(R.id.all_goods_but).performClick();
		Activity shopList = Host.follow(main, 1000, 10000);
		assertEquals(ComListActivity.class, shopList.getClass());
		Activity search = openSearch(main, shopList);
		((TextView) search.findViewById(R.id.search_keyword)).setText("火锅");
		search.findViewById(R.id.com_search_but).performClick();

		// Searching closes the search screen and resumes the same shop list rather than starting a
		// new one.
		assertSame(shopList, Host.follow(search, 1000, 10000));
		assertEquals("全部商家：火锅", ((TextView) shopList.findViewById(R.id.com_header_name)).getText().toString());
		// A shop search leaves the tab host on com_list.
		assertEquals("com_list", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void searchHistoryIsKeptAndCleared() throws Exception {
		// Seeds the shop keyword history in the user preferences as a comma-ended list before the
		// app starts.
		app.getUserSp().edit().putString("com_search_keys", "火锅,").commit();
		TabActivity main = startApp();
		openTab(main, R.id.tab_com, "com_list").findViewById(R.id.all_goods_but).performClick();
		Activity shopList = Host.follow(main, 1000, 10000);
		Activity search = openSearch(main, shopList);
		((TextView) search.findViewById(R.id.search_keyword)).setText("红枣");
		search.findViewById(R.id.goods_search_but).performClick();
		assertSame(shopList, Host.follow(search, 1000, 10000));
		// A goods search switches the tab host to goods_list, and app keeps the key.
		assertEquals("goods_list", main.getTabHost().getCurrentTabTag());
		assertEquals("红枣", app.getGoodsSearchKey());

		search = openSearch(main, shopList);
		// Each history list shows its own keys: the goods search just made and the seeded shop
		// key.
		assertShows(textsIn(search.findViewById(R.id.search_words_list_goods)), Arrays.asList("红枣"));
		assertShows(textsIn(search.findViewById(R.id.search_words_list_com)), Arrays.asList("火锅"));
		search.findViewById(R.id.clear_search_history_button).performClick();
		assertFalse(search.findViewById(R.id.search_history_layout).isShown());
		assertShows(Host.visibleTexts(search), Arrays.asList("暂无搜索历史"));
		// Both stored key lists are empty after clearing, so joined they still give "".
		assertEquals("", app.getUserSearchGoodsKeyList() + app.getUserSearchComKeyList());
	}

	/** Taps the button, checks the scanner opens and leaves it with back. */
	static void assertOpensScanner(Activity from, View button) throws Exception {
		button.performClick();
		Activity scanner = Host.follow(from, 1000, 10000);
		assertEquals(CaptureActivity.class, scanner.getClass());
		// Back closes the scanner, which must return to the screen it came from.
		scanner.onBackPressed();
		assertSame(from, Host.follow(scanner, 1000, 10000));
	}

	@Test
	public void scannedTextOpensInTheScanResultPage() throws Exception {
		TabActivity main = startApp();
		assertOpensScanner(main, openTab(main, R.id.tab_com, "com_list").findViewById(R.id.home_search));
		openTab(main, R.id.tab_account, "user_account").findViewById(R.id.setting_button).performClick();
		Activity settings = Host.follow(main, 1000, 10000);
		assertEquals(SettingActivity.class, settings.getClass());
		assertOpensScanner(settings, settings.findViewById(R.id.setting_saoma));
		settings.finish();
		// Following after finish destroys the settings screen before the home tab is used.
		Host.follow(settings, 1000, 10000);

		openTab(main, R.id.tab_home, "home").findViewById(R.id.home_search).performClick();
		Activity scanner = Host.follow(main, 1000, 10000);
		// The scanner's content holds a form whose first child is a text field and whose second is
		// a button, so typing there and tapping gives it a result without a camera.
		ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		String text = "http://www.shop.example/mobile/info.php?id=2";
		((TextView) form.getChildAt(0)).setText(text);
		form.getChildAt(1).performClick();
		Activity result = Host.follow(scanner, 1000, 10000);
		assertEquals(SaoMaResultActivity.class, result.getClass());
		// The result screen must load the scanned text as its URL, and the backend must serve that
		// page.
		assertEquals(text, loaded(result));
		assertServed(text);
	}
}
