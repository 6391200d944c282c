/*
 * Opens each bottom tab's first screen after a fresh start, logged out or logged in beforehand,
 * and checks what it shows against the backend's seeded store. Expected values are mostly read
 * from the store itself through seed and backend.store() lookups, alongside some fixed strings.
 * Each test ends with a screenshot of the whole tab activity.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalnorel.app.R;
import com.dalnorel.net.ApiService;
import com.dalnorel.stubs.backend.BackendStore;
import com.dalnorel.testing.Host;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Each tab's first screen, opened as the user does, shows the backend stand-in's data. */
public class TabScreensTest extends TabTestBase {

	/**
	 * Counts the pager adapter's pages, not the views laid out, so ad pages off screen count too.
	 */
	static int pages(Activity screen, int pagerId) {
		return ((ViewPager) screen.findViewById(pagerId)).getAdapter().getCount();
	}

	@Test
	public void goodsHomeShowsBannerCategoriesAndGoodsRows() throws Exception {
		TabActivity main = startApp();
		// The home tab is already current after startApp, so it is read without tapping a button.
		Activity home = main.getLocalActivityManager().getActivity("home");
		assertEquals(GoodsHomeActivity.class, home.getClass());

		assertShows(Host.visibleTexts(main), Arrays.asList(BackendStore.str(backend.store().object("site_info"), "shop_name")));
		// Each ad slot's page or row count must equal the number of ads seeded for that slot.
		assertEquals(seed("ads", "slot", "goods_scroll", "ad_id").size(), pages(home, R.id.ad_viewpager));
		assertEquals(seed("ads", "slot", "goods", "ad_id").size(),
				((ListView) home.findViewById(R.id.index_goods_ad_list)).getAdapter().getCount());
		ViewGroup cates = (ViewGroup) home.findViewById(R.id.home_type_grid_view);
		assertShows(textsIn(cates), seed("share_goods_cates", null, null, "cate_name"));
		// Each category cell must end inside the grid's width, so none is cut off at the right
		// edge.
		for (int i = 0; i < cates.getChildCount(); i++) {
			assertTrue("category " + i + " cut off", cates.getChildAt(i).getRight() <= cates.getWidth());
		}
		// Each goods grid shows the seeded goods whose own flag is "1".
		assertShows(textsIn(home.findViewById(R.id.pt_goods_grid_view)), seed("goods", "is_pt", "1", "goods_name"));
		assertShows(textsIn(home.findViewById(R.id.hot_goods_grid_view)), seed("goods", "is_home", "1", "goods_name"));
		assertShows(textsIn(home.findViewById(R.id.tuijian_goods_grid_view)), seed("goods", "is_tuijian", "1", "goods_name"));
		Host.screenshot(main, "T1_goods_home");
	}

	@Test
	public void shopsHomeShowsAdsCategoriesAndTheCitysShops() throws Exception {
		TabActivity main = startApp();
		Activity home = openTab(main, R.id.tab_com, "com_list");
		assertEquals(HomeActivity.class, home.getClass());

		List<String> texts = Host.visibleTexts(main);
		// The city name follows the location set in the shared setup.
		assertShows(texts, Arrays.asList("郑州市"));
		assertShows(texts, seed("com_cates", null, null, "cate_name"));
		// Shops seeded under city_id 410100 are listed, while the first one seeded under 410300 is
		// absent from the whole screen.
		assertShows(textsIn(home.findViewById(R.id.tg_list)), seed("shops", "city_id", "410100", "com_name"));
		assertFalse(texts.contains(seed("shops", "city_id", "410300", "com_name").get(0)));
		assertEquals(seed("ads", "slot", "index", "ad_id").size(), pages(home, R.id.ad_viewpager));
		assertEquals(seed("ads", "slot", "sub_1", "ad_id").size(), pages(home, R.id.ad_viewpager_sub1));
		assertEquals(seed("ads", "slot", "sub_2", "ad_id").size(), pages(home, R.id.ad_viewpager_sub2));
		Host.screenshot(main, "T2_shops_home");
	}

	@Test
	public void communityShowsThePostsNewestFirst() throws Exception {
		TabActivity main = startApp();
		// The community screen sits behind the tab_goods button with tag goods_list.
		Activity shequ = openTab(main, R.id.tab_goods, "goods_list");
		assertEquals(SheQuActivity.class, shequ.getClass());

		ListView list = (ListView) shequ.findViewById(R.id.content_view);
		List<Map<String, Object>> posts = backend.store().list("shequ");
		// At most 20 posts are listed, footers aside: with 25 seeded posts the adapter must report
		// 20 data rows.
		assertEquals(Math.min(20, posts.size()), list.getAdapter().getCount() - list.getFooterViewsCount());
		// Sorted by update_time compared as strings, later first, to give the order the screen is
		// expected to use.
		posts.sort((a, b) -> BackendStore.str(b, "update_time").compareTo(BackendStore.str(a, "update_time")));
		String author = backend.store().userById(USER_ID).name;
		// every row on screen, with pictures or without, shows its own post
		for (int i = 0; i < list.getChildCount() && i < posts.size(); i++) {
			// Row i maps to the post at the first visible position plus i; every post is expected
			// to show the one user's name as author.
			List<String> row = textsIn(list.getChildAt(i));
			Map<String, Object> post = posts.get(list.getFirstVisiblePosition() + i);
			assertShows(row, Arrays.asList(author, BackendStore.str(post, "news_content"), BackendStore.str(post, "update_time")));
		}
		Host.screenshot(main, "T3_community");
	}

	@Test
	public void cartLoggedOutAsksToLogIn() throws Exception {
		TabActivity main = startApp();
		openTab(main, R.id.tab_cart, "user_cart");

		List<String> texts = Host.visibleTexts(main);
		assertShows(texts, Arrays.asList("您还没有登录，登录后可查看购物车"));
		assertFalse(texts.contains("结算"));
		Host.screenshot(main, "T4_cart_logged_out");
	}

	@Test
	public void cartLoggedInShowsTheUsersGoods() throws Exception {
		app.saveUserInfo(ApiService.userLogin(app, PHONE, PASS));
		// Three cart lines: goods 1 with spec 11 twice, goods 2 with specs 21 and 212 once, goods
		// 3 with no spec once.
		backend.store().addToCart(USER_ID, "1", "11", "", 2);
		backend.store().addToCart(USER_ID, "2", "21", "212", 1);
		backend.store().addToCart(USER_ID, "3", "", "", 1);
		TabActivity main = startApp();
		openTab(main, R.id.tab_cart, "user_cart");

		List<String> texts = Host.visibleTexts(main);
		// The total adds 29.9 × 2 = 59.8, 59.0 and 10.0 to 128.8 yuan, with goods 3's 69.0 card
		// coins as the only coin part.
		assertShows(texts, Arrays.asList("新郑红枣", "规格:500g", "29.9元", "x2",
				"纯棉圆领T恤", "颜色:白色 尺码:L", "59.0元", "x1",
				"不锈钢保温杯", "69.0红卡币+10.0元", "69.0红卡币+128.8元", "结算"));
		// The tab badge counts units, not lines: 2 + 1 + 1 = 4.
		assertEquals("4", ((android.widget.TextView) main.findViewById(R.id.main_tab_cart_message)).getText().toString());
		Host.screenshot(main, "T4_cart_logged_in");
	}

	@Test
	public void accountLoggedOutOffersLoginAndShowsTheAd() throws Exception {
		TabActivity main = startApp();
		Activity account = openTab(main, R.id.tab_account, "user_account");

		List<String> texts = Host.visibleTexts(main);
		assertShows(texts, Arrays.asList("登录/注册"));
		// The user's name must not appear while logged out.
		assertFalse(texts.contains(backend.store().userById(USER_ID).name));
		assertEquals(View.VISIBLE, account.findViewById(R.id.user_account_ad_view).getVisibility());
		Host.screenshot(main, "T5_account_logged_out");
	}

	@Test
	public void accountLoggedInShowsTheUsersFreshFiguresAndTheAd() throws Exception {
		app.saveUserInfo(ApiService.userLogin(app, PHONE, PASS));
		// figures that change on the server after the login: the screen asks for them on show
		backend.store().userById(USER_ID).integral = "128.5";
		backend.store().userById(USER_ID).money = "56.5";
		TabActivity main = startApp();
		Activity account = openTab(main, R.id.tab_account, "user_account");

		List<String> texts = Host.visibleTexts(main);
		assertFalse(texts.contains("登录/注册"));
		// The changed integral shows both alone and in the card coin line, and the changed money
		// in the in-store line.
		assertShows(texts, Arrays.asList(backend.store().userById(USER_ID).name, "128.5", "推荐码：", "DN1000",
				"￥56.5元，(到店消费)", "128.5红卡币，(卡币商城)"));
		assertEquals(View.VISIBLE, account.findViewById(R.id.user_account_ad_view).getVisibility());
		// The app's stored account ad must carry the image URL of the store's user_account_ad.
		assertEquals(BackendStore.str(backend.store().object("user_account_ad"), "tg_image"),
				app.getUserAccountAd().getImageUrl());
		Host.screenshot(main, "T5_account_logged_in");
	}
}
