/*
 * End-to-end tests of the goods detail screen, each reaching it through openGoods, which taps a
 * named goods in the home tab's grid and follows the app to GoodsInfoActivity. Tests then press
 * footer buttons and the options panel, and check results in three places: visible texts and
 * toasts, the tab shell the app returns to, and the backend store (cart count, orders,
 * favourites). Tests that call saveLoginOfEarlierRun before startApp start logged in; the others
 * cover the logged-out path. share drives the WeChat round trip through the app's entry screen and
 * returns the request the SDK factory last sent.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.app.wxapi.WXEntryActivity;
import com.dalnorel.model.GoodsBuyPro;
import com.dalnorel.stubs.backend.BackendStore.Order;
import com.dalnorel.stubs.backend.BackendStore.OrderLine;
import com.dalnorel.testing.Host;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Goods detail, opened from the goods home tab's rows: options, cart, buy now, favourites, share, tab shortcuts. */
public class GoodsInfoTest extends TabTestBase {

	/** Taps the item of the list or grid that shows this text (its own click, else the list's item click). */
	static void tap(Activity screen, int listId, String text) throws Exception {
		// Only the laid-out children are searched, so a row scrolled out of the window is not
		// found and the test fails.
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i);
			// Matches a whole text of the row, not a substring.
			if (textsIn(item).contains(text)) {
				// performClick returns false when the row has no click listener of its own. In
				// that case the list's item click runs instead, with the child index shifted by
				// the first visible position: first visible 3 and child 1 give position 4.
				if (!item.performClick()) {
					list.performItemClick(item, list.getFirstVisiblePosition() + i, 0);
				}
				// Gives the click handlers 300 ms of looper time before the caller asserts.
				Host.run(300);
				return;
			}
		}
		// The message lists every text in the list so a failing run shows what was there.
		fail(text + " not shown in " + textsIn(list));
	}

	/** Taps the goods in the goods home tab's flash-sale row and follows to its detail screen. */
	static Activity openGoods(TabActivity main, String name) throws Exception {
		// The home tab's activity is looked up by its tab id "home", because the shell hosts it as
		// a local activity.
		tap(main.getLocalActivityManager().getActivity("home"), R.id.hot_goods_grid_view, name);
		// Followed from the shell, since the detail screen is started from inside the tab host.
		Activity info = Host.follow(main, 2000, 20000);
		// Checked here so later id lookups fail with a clear message rather than a null view.
		assertEquals(GoodsInfoActivity.class, info.getClass());
		return info;
	}

	/** Taps a footer button that opens the options panel (add to cart, buy now) and lets it slide in. */
	static void openOptions(Activity info, int buttonId) throws Exception {
		info.findViewById(buttonId).performClick();
		// One second lets the panel slide in before its option grids are tapped.
		Host.run(1000);
	}

	/**
	 * Throws ClassCastException if the view is not a TextView. LoginTest reuses this helper.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsPicturesPriceDescriptionAndOptions() throws Exception {
		Activity info = openGoods(startApp(), "新郑红枣");

		// Title, description, both prices and sales count of the seeded goods.
		assertShows(Host.visibleTexts(info), Arrays.asList("新郑红枣", "新郑特产，肉厚核小", "29.9元", "39.9元", "销量136件"));
		// both of its pictures, the list's thumbnail among them
		assertEquals(2, ((ViewPager) info.findViewById(R.id.goods_info_viewpager)).getAdapter().getCount());
		// The description reaches the WebView as data through loadDataWithBaseURL, read back
		// through the Robolectric shadow.
		assertEquals("产地直发，自然晾晒。",
				shadowOf((WebView) info.findViewById(R.id.goods_info_content)).getLastLoadDataWithBaseURL().data);
		AdapterView<?> options = (AdapterView<?>) info.findViewById(R.id.gv_main_pro);
		assertEquals(2, options.getAdapter().getCount());
		// Adapter item 1 is the second option in the main-option grid.
		assertEquals("1000g", ((GoodsBuyPro) options.getAdapter().getItem(1)).getProValue());
		Host.screenshot(info, "G8_goods_info");
	}

	@Test
	public void addToCartWithAnOptionShowsInTheCartTabAndBadge() throws Exception {
		saveLoginOfEarlierRun();
		TabActivity main = startApp();
		Activity info = openGoods(main, "新郑红枣");

		openOptions(info, R.id.goods_info_add_to_cart);
		tap(info, R.id.gv_main_pro, "1000g");
		// Choosing the 1000g option replaces the list price with that option's price.
		assertEquals("价格：55元", text(info, R.id.tv_sku_stock));
		// the quantity is set by the buttons; its field only shows it
		assertFalse(info.findViewById(R.id.buy_view_goods_number).isFocusable());
		// One plus from the starting quantity gives the 2 that the badges and the cart row check
		// below.
		info.findViewById(R.id.buy_view_num_plus).performClick();
		info.findViewById(R.id.add_cart_button).performClick();
		Host.run(2000);
		// The detail screen's own cart badge updates after the add request answers within the 2 s
		// run.
		assertEquals("2", text(info, R.id.goods_info_cart_message));

		info.findViewById(R.id.goods_info_cart_but).performClick();
		// The cart button returns to the same shell instance rather than a new one, switched to
		// the cart tab.
		assertSame(main, Host.follow(info, 2000, 20000));
		assertEquals("user_cart", main.getTabHost().getCurrentTabTag());
		assertShows(Host.visibleTexts(main), Arrays.asList("新郑红枣", "规格:1000g", "x2"));
		assertEquals("2", text(main, R.id.main_tab_cart_message));
	}

	@Test
	public void addToCartLoggedOutOpensLogin() throws Exception {
		// No saved login, so the add button opens login instead of the options panel.
		Activity info = openGoods(startApp(), "新郑红枣");

		info.findViewById(R.id.goods_info_add_to_cart).performClick();
		assertEquals(UserLoginActivity.class, Host.follow(info, 1000, 10000).getClass());
	}

	@Test
	public void optionsMustBeChosenAndStockBoundsTheQuantity() throws Exception {
		saveLoginOfEarlierRun();
		Activity info = openGoods(startApp(), "纯棉圆领T恤");
		openOptions(info, R.id.goods_info_add_to_cart);

		// With no option chosen the add is refused with a toast.
		info.findViewById(R.id.add_cart_button).performClick();
		assertEquals("请选择商品规格", ShadowToast.getTextOfLatestToast());
		tap(info, R.id.gv_main_pro, "黑色");
		info.findViewById(R.id.add_cart_button).performClick();
		// This goods has two option levels, so a main option alone is still refused.
		assertEquals("请选择商品规格", ShadowToast.getTextOfLatestToast());
		tap(info, R.id.gv_sub_pro, "XL");
		// Five presses from the starting quantity reach the stock limit. The last press is refused
		// with the stock toast, and the field holds at 5.
		for (int i = 0; i < 5; i++) {
			info.findViewById(R.id.buy_view_num_plus).performClick();
		}
		assertEquals("超出商品库存", ShadowToast.getTextOfLatestToast());
		assertEquals("5", text(info, R.id.buy_view_goods_number));
		info.findViewById(R.id.add_cart_button).performClick();
		Host.run(2000);
		// The backend's cart count for the user is the quantity the field showed.
		assertEquals(5, backend.store().cartNum(USER_ID));
	}

	@Test
	public void buyNowPlacesAnUnpaidOrderAndOpensItsConfirmScreen() throws Exception {
		saveLoginOfEarlierRun();
		Activity info = openGoods(startApp(), "纯棉圆领T恤");

		openOptions(info, R.id.goods_info_buy_now);
		tap(info, R.id.gv_main_pro, "黑色");
		tap(info, R.id.gv_sub_pro, "XL");
		info.findViewById(R.id.buy_now_button).performClick();
		// Buy now skips the cart and goes straight to the confirm screen.
		Activity confirm = Host.follow(info, 1000, 10000);

		assertEquals(OrderConfirmActivity.class, confirm.getClass());
		// The confirm screen gets the new order's id as the "order_id" extra, which is looked up
		// in the store.
		Order order = backend.store().order(confirm.getIntent().getStringExtra("order_id"));
		assertEquals(USER_ID, order.userId);
		assertEquals(Order.UNPAID, order.status);
		OrderLine line = order.lines.get(0);
		// Goods 2 with main option 22 and sub-option 223, quantity 1 (an Integer; the other fields
		// are strings), and price and pay amount both 62 for that single item.
		assertEquals(Arrays.asList("2", "22", "223", 1, "62", "62"),
				Arrays.asList(line.goodsId, line.mainProId, line.subProId, line.num, line.price, line.payNum));
	}

	@Test
	public void heartCollectsAndUncollects() throws Exception {
		saveLoginOfEarlierRun();
		Activity info = openGoods(startApp(), "新郑红枣");

		// The same heart button toggles; each tap is one request followed by a toast.
		info.findViewById(R.id.goods_info_coll_but).performClick();
		Host.run(1000);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// Goods "1" is the goods opened here; collected returns null once it is no longer a
		// favourite.
		assertNotNull(backend.store().collected(USER_ID, "1"));
		info.findViewById(R.id.goods_info_coll_but).performClick();
		Host.run(1000);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertNull(backend.store().collected(USER_ID, "1"));
	}

	@Test
	public void favouritesListOpensAndDeletesGoods() throws Exception {
		saveLoginOfEarlierRun();
		// The favourites are seeded before startApp so the list loads them on first open.
		backend.store().collect(USER_ID, "1");
		backend.store().collect(USER_ID, "2");
		TabActivity main = startApp();
		tap(openTab(main, R.id.tab_account, "user_account"), R.id.account_grid_view, "我的收藏");
		Activity list = Host.follow(main, 1000, 10000);
		assertEquals(CollectionGoodsActivity.class, list.getClass());
		assertShows(Host.visibleTexts(list), Arrays.asList("新郑红枣", "纯棉圆领T恤"));

		tap(list, R.id.collection_goods_list, "纯棉圆领T恤");
		Activity info = Host.follow(list, 1000, 10000);
		assertShows(Host.visibleTexts(info), Arrays.asList("纯棉圆领T恤"));
		info.onBackPressed();
		// Back from the detail returns to the same list instance, not a reloaded one.
		assertSame(list, Host.follow(info, 1000, 10000));

		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.collection_goods_list);
		// Row index 1 is the second laid-out row; the checks below expect it to be the T-shirt,
		// goods "2".
		rows.getChildAt(1).findViewById(R.id.collect_item_del_but).performClick();
		// Deleting asks for confirmation; the positive button of the latest dialog confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(2000);
		List<String> texts = Host.visibleTexts(list);
		assertFalse(texts.contains("纯棉圆领T恤"));
		assertShows(texts, Arrays.asList("新郑红枣"));
		assertNull(backend.store().collected(USER_ID, "2"));
	}

	/** Shares from the share dialog the button opens on the screen; WeChat answers to the app's entry screen, which closes. */
	static SendMessageToWX.Req share(Activity info, View shareButton, int buttonId) throws Exception {
		shareButton.performClick();
		// The share dialog reuses ids named for login buttons: login_by_weixin sends to a chat and
		// login_by_pengyouquan to Moments.
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		// The started intent must target the app's WeChat entry screen; launching it plays back
		// WeChat's answer.
		Intent answer = Host.nextStarted(info);
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		Activity entry = Host.launch(answer);
		// The entry screen finishes at once and returns to the detail screen.
		assertSame(info, Host.follow(entry, 500, 5000));
		assertTrue(entry.isDestroyed());
		return (SendMessageToWX.Req) WXAPIFactory.getLastReq();
	}

	@Test
	public void shareToAChatAndToMomentsSendsTheGoodsLink() throws Exception {
		Activity info = openGoods(startApp(), "新郑红枣");

		SendMessageToWX.Req chat = share(info, info.findViewById(R.id.goods_info_share_but), R.id.login_by_weixin);
		// A chat share uses the session scene, and a Moments share uses the timeline scene. Both
		// carry the same goods link as a webpage object.
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertEquals("新郑红枣", chat.message.title);
		assertEquals("http://www.shop.example/mobile/info.php?id=1", ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
		SendMessageToWX.Req moments = share(info, info.findViewById(R.id.goods_info_share_but), R.id.login_by_pengyouquan);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
		assertEquals("http://www.shop.example/mobile/info.php?id=1", ((WXWebpageObject) moments.message.mediaObject).webpageUrl);
	}

	@Test
	public void accountShortcutSwitchesTheTab() throws Exception {
		TabActivity main = startApp();
		Activity info = openGoods(main, "新郑红枣");

		info.findViewById(R.id.goods_info_account_but).performClick();
		// The account shortcut switches tabs on the same shell instead of opening a new screen.
		assertSame(main, Host.follow(info, 1000, 10000));
		assertEquals("user_account", main.getTabHost().getCurrentTabTag());
	}
}
