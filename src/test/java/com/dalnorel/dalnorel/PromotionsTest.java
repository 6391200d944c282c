/*
 * Checks promotion and event screens by launching each one with intent extras over the started
 * app, where the screen needs the city, site or login. open builds the intent from key–value pairs
 * and follows the app to the launched screen. click and leave move into a screen and back,
 * asserting which screen is reached. titles reads promotion titles from the list rows. Other tests
 * cover the package order counter, an event's linked screens, the nearby map's filters and
 * markers, the web cashier, and dragging a shown image.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.dalnorel.alipay.AlipayActivity;
import com.dalnorel.alipay.OrderComfirmActivity;
import com.dalnorel.app.R;
import com.dalnorel.model.VImage;
import com.dalnorel.testing.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Promotions and events, opened as the start opens a declared screen (over the started app where it needs the city, site or login): T2 to T6, the article and image screens. */
public class PromotionsTest extends TabTestBase {

	/** Launches the screen with these string extras over the running app and lets it load. */
	Activity open(Class<? extends Activity> cls, String... extras) throws Exception {
		Intent intent = new Intent(app, cls);
		// Extras come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the missing value.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Host.follow(Host.launch(intent), 1000, 10000);
	}

	/** Clicks the view and follows the app to the screen it opens, which must be of class cls. */
	static Activity click(Activity from, View view, Class<? extends Activity> cls) throws Exception {
		// This clicks the given view rather than looking one up, so rows and pop-up views can be
		// passed in.
		view.performClick();
		Activity next = Host.follow(from, 1000, 10000);
		assertEquals(cls, next.getClass());
		return next;
	}

	/** Finishes the screen and checks the app is back on back. */
	static void leave(Activity screen, Activity back) throws Exception {
		// finish is used rather than back, and the app must return to the given screen instance.
		screen.finish();
		assertSame(back, Host.follow(screen, 1000, 10000));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static List<String> titles(Activity list) {
		List<String> out = new ArrayList<String>();
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.tg_list_all);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Only laid-out children are read, and rows without a title view, such as header or
			// footer views, are skipped.
			if (rows.getChildAt(i).findViewById(R.id.tg_title) != null) {
				out.add(((TextView) rows.getChildAt(i).findViewById(R.id.tg_title)).getText().toString());
			}
		}
		return out;
	}

	@Test
	public void promotionsOfAKindByCityKeyAndRowsButtons() throws Exception {
		// The app is started first because the list needs the city and site it sets up.
		startApp();
		Activity list = open(TgListActivity.class, "natypeId", "2");
		assertEquals("爱微够微劵", text(list, R.id.tg_header_name));
		assertEquals(Arrays.asList("欢唱三小时"), titles(list));
		// Filter index 1 picks the city and index 0 picks the type, as used below.
		ShopsTest.chooseFilter(list, 1, "洛阳市");
		assertEquals(Arrays.asList("水席代金券"), titles(list));
		// a sub-type finds the promotions of its type
		ShopsTest.chooseFilter(list, 0, "美食");
		// The sub-type is picked in the pop-up that the type filter opens.
		ShopsTest.withText(shadowOf(app).getLatestPopupWindow().getContentView(), "面馆小吃").performClick();
		Host.run(1000);
		assertEquals(Arrays.asList("水席代金券"), titles(list));

		ShopsTest.tapItem((AdapterView<?>) list.findViewById(R.id.tg_list_all), "水席代金券");
		Activity info = Host.follow(list, 2000, 10000);
		assertEquals(TGinfoActivity.class, info.getClass());
		assertShows(Host.visibleTexts(info), Arrays.asList("水席代金券"));
		leave(info, list);
		leave(click(list, list.findViewById(R.id.tg_show_map_but), HomeMapActivity.class), list);
		click(list, list.findViewById(R.id.search_button), SearchActivity.class);

		// A search extra opens the same list screen filtered by the keyword.
		Activity found = open(TgListActivity.class, "search", "烩面");
		assertEquals(Arrays.asList("豫味双人餐"), titles(found));
	}

	@Test
	public void packageOrderShowsThePackageAndCountsWithinTheUsersLimit() throws Exception {
		// The package order needs a logged-in user.
		saveLoginOfEarlierRun();
		startApp();
		Activity order = open(OrderComfirmActivity.class, "tg_name", "水席代金券", "tg_id", "3", "tc_id", "4");
		assertEquals("水席代金券-100元代金券", text(order, R.id.o_tgname));
		assertEquals("￥80", text(order, R.id.o_price_all));
		// Four taps leave the count at 3, the user's limit, so the total is 3 × 80 = 240.
		for (int i = 0; i < 4; i++) {
			order.findViewById(R.id.o_num_add).performClick();
		}
		assertEquals("3", text(order, R.id.o_num_show));
		assertEquals("￥240", text(order, R.id.o_price_all));
		assertEquals("￥240", text(order, R.id.o_use_pay));
		// Three taps down from 3 go 3→2→1→1, so the count does not go below 1 and the total is
		// back to 80.
		for (int i = 0; i < 3; i++) {
			order.findViewById(R.id.o_num_sub).performClick();
		}
		assertEquals("1", text(order, R.id.o_num_show));
		assertShows(Host.visibleTexts(order), Arrays.asList("水席代金券-100元代金券", "￥80"));
	}

	@Test
	public void eventOpensItsGuideShopsCallAndWinners() throws Exception {
		startApp();
		Activity events = open(VHdActivity.class);
		assertShows(textsIn(events.findViewById(R.id.activity_list)), Arrays.asList("盖楼抢烩面", "正在进行", "KTV欢唱节", "已经结束"));
		ShopsTest.tapItem((AdapterView<?>) events.findViewById(R.id.activity_list), "盖楼抢烩面");
		Activity hd = Host.follow(events, 1000, 10000);
		// The winner count comes from the event tapped.
		assertEquals("已有2人中奖", text(hd, R.id.hd_zj));

		Activity guide = click(hd, hd.findViewById(R.id.tuwen_1), AllWebViewActivity.class);
		String url = shadowOf((WebView) guide.findViewById(R.id.all_web_view)).getLastLoadedUrl();
		assertEquals("http://wap.promo.example/hd_gl/hd_lc.html", url);
		// The guide page must also be served by the test backend, not just requested.
		WebSearchScanTest.assertServed(url);
		leave(guide, hd);
		// The first shop row of the event provides both the map and the shop buttons.
		View shop = ((ViewGroup) hd.findViewById(R.id.hd_server_list)).getChildAt(0);
		Activity map = click(hd, shop.findViewById(R.id.com_cell_address_button), ShowComMapActivity.class);
		// The map screen receives the shop's name in its comName extra.
		assertEquals("老城烩面馆", map.getIntent().getStringExtra("comName"));
		leave(map, hd);
		Activity com = click(hd, shop.findViewById(R.id.com_cell_com_button), ComInfoActivity.class);
		assertEquals("1", com.getIntent().getStringExtra("comId"));
		leave(com, hd);
		Activity call = click(hd, hd.findViewById(R.id.call_phone_1), CallPhoneDialog.class);
		// The call dialog shows the help_phone of the site_info object in the store.
		assertEquals(backend.store().object("site_info").get("help_phone"), text(call, R.id.call_phone_but));
		leave(call, hd);

		Activity winners = click(hd, hd.findViewById(R.id.hd_zj_button), ZjMenberActivity.class);
		// The first two visible texts are skipped and the next nine are compared: the event's
		// heading lines, then two winners of floor, name and prize each.
		assertEquals(Arrays.asList("盖楼抢烩面", "活动正在进行...", "凭中奖楼层到店兑奖", "88楼", "**Zhang88", "双人餐一份", "176楼",
				"**Li0176", "双人餐一份"), Host.visibleTexts(winners).subList(2, 11));
	}

	@Test
	public void nearbyMapFiltersByDistanceAndAMarkerOpensTheShop() throws Exception {
		startApp();
		Activity map = open(VSHMapActivity.class);
		// Before any filter the count equals every shop in the store.
		assertEquals("附近商家：" + backend.store().list("shops").size() + "个商家", text(map, R.id.vsh_map_res_text));
		ShopsTest.chooseFilter(map, 1, "2公里以内");
		assertEquals("附近商家：1个商家", text(map, R.id.vsh_map_res_text));
		ShopsTest.chooseFilter(map, 0, "酒店");
		assertNotNull(ShopsTest.withText(shadowOf(app).getLatestPopupWindow().getContentView(), "快捷酒店"));

		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.vsh_map)).getMap();
		// The first overlay is taken to be a shop marker, and clicking it opens the info window
		// checked below.
		baiduMap.performMarkerClick((Marker) baiduMap.getOverlays().get(0));
		View pop = baiduMap.getInfoWindow().getView();
		assertEquals("绿城快捷酒店", ((TextView) pop.findViewById(R.id.pop_com_name)).getText().toString());
		assertEquals("2", click(map, pop, ComInfoActivity.class).getIntent().getStringExtra("comId"));

		// The location moves before get-location is tapped, and the refresh then centres the map
		// on the new latitude.
		moveTo(34.7600, 113.6500);
		map.findViewById(R.id.vsh_get_location_but).performClick();
		Host.run(500);
		map.findViewById(R.id.shuaxin_but).performClick();
		assertEquals(34.7600, baiduMap.getMapStatus().target.latitude, 1e-9);
	}

	@Test
	public void webCashierLoadsTheShopHostsPage() throws Exception {
		// The cashier opens without startApp.
		Activity cashier = open(AlipayActivity.class);
		String url = shadowOf((WebView) cashier.findViewById(R.id.alipay_web_view)).getLastLoadedUrl();
		assertEquals("https://www.shop.example/app/alipay/index.php", url);
		WebSearchScanTest.assertServed(url);
		cashier.findViewById(R.id.close_windows).performClick();
		// The close button finishes the cashier screen.
		assertTrue(cashier.isFinishing());
	}

	@Test
	public void articleShowsAndTheImageDragsWithinTheScreen() throws Exception {
		VImage article = new VImage();
		article.setImageTitle("开业大吉");
		article.setPublishTime("2024-05-01");
		article.setImageContent("<p>全场八折</p>");
		Intent intent = new Intent(app, AdArticleActivity.class).putExtra("article", article);
		Activity shown = Host.follow(Host.launch(intent), 1000, 10000);
		assertShows(Host.visibleTexts(shown), Arrays.asList("开业大吉", "2024-05-01"));
		// The article body goes into the web view as HTML data with a base URL, not as a loaded
		// URL.
		assertEquals("<p>全场八折</p>", shadowOf((WebView) shown.findViewById(R.id.article_content)).getLastLoadDataWithBaseURL().data);

		Activity image = open(ShowHDGoodsImageActivity.class, "imageUrl", "http://www.api-server.example/images/tg/1_1.png");
		ImageView view = (ImageView) image.findViewById(R.id.goods_info_hd_image);
		// The image loads asynchronously, so the test runs the app until the view has a drawable.
		MainTabsTest.runUntil(() -> view.getDrawable() != null);
		assertNotNull(view.getDrawable());
		// A drag of (30, 40) moves the image by the same translation.
		drag(view, 30, 40);
		assertEquals(30, view.getTranslationX(), 0);
		assertEquals(40, view.getTranslationY(), 0);
		// A 500-pixel drag to the left is stopped so that the image's left edge stays at 0.
		drag(view, -500, 0);
		assertEquals(0, view.getLeft() + view.getTranslationX(), 0);
	}

	static void drag(View view, float dx, float dy) {
		// All three events share one timestamp; only their positions matter to the view.
		long t = SystemClock.uptimeMillis();
		// The gesture starts at (100, 100), then moves and lifts at the offset point, so the drag
		// distance is (dx, dy).
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
	}
}
