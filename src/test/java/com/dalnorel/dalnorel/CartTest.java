/*
 * Tests of the cart tab for a logged-in user whose cart lines are put straight into the stub store
 * before the app starts. openCart fills the store and sets main to the tab host, which the tests
 * then use for the cart badge and tab switches; editRow switches the tab to edit mode when needed
 * and returns a row of the edit list. Checks read the store's cart lines and orders as well as
 * what the screen shows.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.stubs.backend.BackendStore.CartLine;
import com.dalnorel.stubs.backend.BackendStore.Order;
import com.dalnorel.testing.Host;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The cart tab: totals and badge, quantities, options, delete, move to favourites, checkout, the empty cart's shortcuts. */
public class CartTest extends TabTestBase {

	/**
	 * Set by openCart; null until a test has called it.
	 */
	TabActivity main;

	/** Logged in with these cart lines (goods id, main option, quantity), on the cart tab. */
	Activity openCart(String... lines) throws Exception {
		saveLoginOfEarlierRun();
		// Arguments come in threes: goods id, main option id (empty for none) and quantity, with
		// the sub option always empty; openCart("1", "12", "2") adds goods 1 with option 12 twice,
		// and a count not divisible by three throws.
		for (int i = 0; i < lines.length; i += 3) {
			backend.store().addToCart(USER_ID, lines[i], lines[i + 1], "", Integer.parseInt(lines[i + 2]));
		}
		main = startApp();
		return openTab(main, R.id.tab_cart, "user_cart");
	}

	/** The cart's line of this goods. */
	CartLine line(String goodsId) {
		// Returns the first line with this goods id, or null when the cart holds none.
		for (CartLine l : backend.store().cart(USER_ID)) {
			if (l.goodsId.equals(goodsId)) {
				return l;
			}
		}
		return null;
	}

	/** Switches to edit mode and returns the edit list's row of position. */
	static View editRow(Activity cart, int position) throws Exception {
		// Clicks the mode switch only while it is visible, so calling editRow again while already
		// editing does not switch back.
		if (cart.findViewById(R.id.change_to_edit_model).getVisibility() == View.VISIBLE) {
			cart.findViewById(R.id.change_to_edit_model).performClick();
		}
		Host.run(300);
		// getChildAt indexes the rows the list has laid out, so position must be one of those.
		return ((ListView) cart.findViewById(R.id.cart_edit_list_view)).getChildAt(position);
	}

	static String total(Activity cart) {
		return ((TextView) cart.findViewById(R.id.cart_goods_total_price)).getText().toString();
	}

	@Test
	public void totalsAddCoinsAndCashOfTheTickedGoodsAndTheBadgeCountsThem() throws Exception {
		Activity cart = openCart("1", "12", "2", "3", "", "1", "5", "", "1");
		assertShows(Host.visibleTexts(cart), Arrays.asList("新郑红枣", "规格:1000g", "x2", "55.0元", "69.0红卡币+10.0元", "980.0红卡币"));
		// Three lines, goods 1 twice and goods 3 and 5 once each: the total sums coins and cash of
		// the ticked lines, and the badge shows 2 + 1 + 1 = 4.
		assertEquals("1049.0红卡币+120.0元", total(cart));
		assertEquals("4", ((TextView) main.findViewById(R.id.main_tab_cart_message)).getText().toString());

		((ListView) cart.findViewById(R.id.cart_list_view)).getChildAt(2).findViewById(R.id.cart_item_normal_checkbox).performClick();
		// Unticking the third row takes its 980 coins out: 1049 - 980 = 69, the cash part stays
		// 120.
		assertEquals("69.0红卡币+120.0元", total(cart));
		Host.screenshot(cart, "G14_cart");
	}

	@Test
	public void quantityChangesByPlusMinusAndTypingWithinTheStock() throws Exception {
		Activity cart = openCart("1", "12", "1");
		editRow(cart, 0).findViewById(R.id.cart_item_num_plus).performClick();
		Host.run(1000);
		assertEquals(2, line("1").num);
		editRow(cart, 0).findViewById(R.id.cart_item_num_sub).performClick();
		Host.run(1000);
		assertEquals(1, line("1").num);
		((TextView) editRow(cart, 0).findViewById(R.id.edit_cart_item_goods_number)).setText("81");
		((TextView) editRow(cart, 0).findViewById(R.id.edit_cart_item_goods_number)).setText("5");
		Host.run(1000);
		assertEquals(5, line("1").num);
		assertEquals("5", ((TextView) main.findViewById(R.id.main_tab_cart_message)).getText().toString());
	}

	@Test
	public void optionChangesInTheOptionsPanel() throws Exception {
		// The line starts with option 11 twice; picking 1000g changes the option to 12 and keeps
		// the quantity.
		Activity cart = openCart("1", "11", "2");
		editRow(cart, 0).findViewById(R.id.cart_item_change_pro_but).performClick();
		Host.run(1000);
		GoodsInfoTest.tap(cart, R.id.gv_main_pro, "1000g");
		cart.findViewById(R.id.add_cart_button).performClick();
		Host.run(2000);
		assertEquals("12", line("1").mainProId);
		assertEquals(2, line("1").num);
		assertShows(Host.visibleTexts(cart), Arrays.asList("规格:1000g"));
	}

	@Test
	public void anOptionTheServerRefusesIsToldAndKeepsTheLine() throws Exception {
		// Goods 2 is stored with both a main and a sub option; picking only a main option in the
		// panel is refused with a choose-attributes toast, and the line keeps both options.
		backend.store().addToCart(USER_ID, "2", "21", "211", 1);
		Activity cart = openCart();
		editRow(cart, 0).findViewById(R.id.cart_item_change_pro_but).performClick();
		Host.run(1000);
		GoodsInfoTest.tap(cart, R.id.gv_main_pro, "黑色");
		cart.findViewById(R.id.add_cart_button).performClick();
		Host.run(2000);
		assertEquals("请选择商品属性", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("21", "211"), Arrays.asList(line("2").mainProId, line("2").subProId));
	}

	@Test
	public void deleteTakesTheTickedGoodsOutOfTheCart() throws Exception {
		Activity cart = openCart("1", "12", "1", "3", "", "2");
		editRow(cart, 0).findViewById(R.id.cart_item_edit_checkbox).performClick();
		cart.findViewById(R.id.cart_del).performClick();
		Host.run(2000);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// After the delete only the goods 1 line remains, with its quantity; goods 3 is gone from
		// the store and the list.
		assertEquals(1, backend.store().cart(USER_ID).size());
		assertEquals(1, line("1").num);
		cart.findViewById(R.id.change_to_normal_model).performClick();
		Host.run(300);
		List<String> texts = Host.visibleTexts(cart);
		assertFalse(texts.contains("不锈钢保温杯"));
		assertTrue(texts.contains("新郑红枣"));
	}

	@Test
	public void moveToFavouritesPutsTheTickedGoodsInTheFavouritesList() throws Exception {
		Activity cart = openCart("1", "12", "1", "3", "", "2");
		// editRow is called only to enter edit mode; moving to favourites then takes both lines
		// out of the cart.
		editRow(cart, 0);
		cart.findViewById(R.id.remove_to_favorite).performClick();
		Host.run(2000);
		assertEquals("移植到收藏夹成功", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.store().cart(USER_ID).isEmpty());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_cart).getVisibility());
		// An empty cart shows its empty view and hides the badge.
		assertEquals(View.GONE, main.findViewById(R.id.main_tab_cart_message).getVisibility());

		GoodsInfoTest.tap(openTab(main, R.id.tab_account, "user_account"), R.id.account_grid_view, "我的收藏");
		Activity favourites = Host.follow(main, 1000, 10000);
		assertEquals(CollectionGoodsActivity.class, favourites.getClass());
		assertShows(Host.visibleTexts(favourites), Arrays.asList("新郑红枣", "不锈钢保温杯"));
	}

	@Test
	public void checkoutPlacesAnOrderOfTheTickedGoodsAndOpensItsConfirmScreen() throws Exception {
		Activity cart = openCart("1", "12", "1", "3", "", "2");
		((ListView) cart.findViewById(R.id.cart_list_view)).getChildAt(0).findViewById(R.id.cart_item_normal_checkbox).performClick();
		cart.findViewById(R.id.cart_submit).performClick();
		Activity confirm = Host.follow(main, 2000, 10000);

		assertEquals(OrderConfirmActivity.class, confirm.getClass());
		Order order = backend.store().order(confirm.getIntent().getStringExtra("order_id"));
		// Clicking the first row's checkbox leaves only goods 3 twice in the order, while goods 1
		// stays in the cart.
		assertEquals(Arrays.asList("3", 2), Arrays.asList(order.lines.get(0).goodsId, order.lines.get(0).num));
		assertEquals(1, order.lines.size());
		assertShows(Host.visibleTexts(confirm), Arrays.asList("不锈钢保温杯", "x2", "138", "+20.0元"));
		assertEquals(Arrays.asList("1"), Arrays.asList(backend.store().cart(USER_ID).get(0).goodsId));
	}

	@Test
	public void emptyCartLeadsToTheGoodsTabAndToTheFavourites() throws Exception {
		Activity cart = openCart();
		assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_cart).getVisibility());
		cart.findViewById(R.id.empty_cart_go_shopping).performClick();
		Host.run(1000);
		// The empty cart's shopping button switches the host to the goods_list tab.
		assertEquals("goods_list", main.getTabHost().getCurrentTabTag());

		openTab(main, R.id.tab_cart, "user_cart").findViewById(R.id.empty_cart_go_collect).performClick();
		// Its favourites button opens the favourite goods list.
		assertEquals(CollectionGoodsActivity.class, Host.follow(main, 1000, 10000).getClass());
	}
}
