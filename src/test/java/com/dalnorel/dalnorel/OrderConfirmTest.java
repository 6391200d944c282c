/*
 * Drives the order confirm screen through the running app against the test backend. checkout seeds
 * the user's coins, saved addresses and one cart line, then follows the cart's submit to the
 * confirm screen, and order reads that screen's order back from the backend store. Address changes
 * go through the select list, addAddress or renameAddress. When the server stores an address
 * update matters, updateAfterReload first makes that update wait for the order to be fetched
 * again. The payment tests check that the stored order moves from UNPAID to PAID only once the
 * balance, WeChat or Alipay path succeeds.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalnorel.app.R;
import com.dalnorel.stubs.backend.BackendServer;
import com.dalnorel.stubs.backend.BackendStore.Order;
import com.dalnorel.userview.OrderInfoActivity;
import com.dalnorel.testing.Host;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** G21 the order confirm screen's address and freight, G22 to G24 paying by balance, WeChat Pay and Alipay. */
public class OrderConfirmTest extends TabTestBase {

	/**
	 * Set by checkout; the balance test comes back to this tab host to read the account tab.
	 */
	TabActivity main;

	/** Logged in with these saved addresses (the first the default) and coins, checks the goods option out of the cart. */
	Activity checkout(String goodsId, String mainPro, String subPro, String coins, String... names) throws Exception {
		// The login has to be saved before startApp so that the cart tab opens for this user.
		saveLoginOfEarlierRun();
		backend.store().userById(USER_ID).integral = coins;
		// With no names the loop does nothing, so the user has no saved address; the first test
		// relies on this to see the add-address prompt.
		for (String name : names) {
			// Only names[0] is saved as the default, so the confirm screen starts on that address.
			saveAddress(name, name.equals(names[0]));
		}
		// The cart gets exactly one unit, so the order total is one unit's price.
		backend.store().addToCart(USER_ID, goodsId, mainPro, subPro, 1);
		main = startApp();
		openTab(main, R.id.tab_cart, "user_cart").findViewById(R.id.cart_submit).performClick();
		Activity confirm = Host.follow(main, 2000, 10000);
		assertEquals(OrderConfirmActivity.class, confirm.getClass());
		return confirm;
	}

	Order order(Activity confirm) {
		// The confirm screen's order_id extra is the key into the backend store, so assertions see
		// the server's copy of the order rather than the screen's copy.
		return backend.store().order(confirm.getIntent().getStringExtra("order_id"));
	}

	/**
	 * From now on the order's reload (order_info on this php path) answers before an address update
	 * is stored: the update waits until the order has been fetched once more.
	 */
	static void updateAfterReload(BackendServer backend, String path) {
		// The count is one, so the first order_info served after this call releases every waiting
		// update; countDown on a latch already at zero has no effect.
		CountDownLatch fetched = new CountDownLatch(1);
		// Both original handlers are taken before re-registering, so the wrappers delegate to them
		// and do not call themselves.
		BackendServer.Action info = backend.action(BackendServer.SHOP_HOST, path, "order_info");
		BackendServer.Action update = backend.action(BackendServer.SHOP_HOST, path, "update_order_address_id");
		backend.on(BackendServer.SHOP_HOST, path, "order_info", req -> {
			try {
				return info.handle(req);
			} finally {
				fetched.countDown();
			}
		});
		backend.on(BackendServer.SHOP_HOST, path, "update_order_address_id", req -> {
			// await's result is ignored: after 10 seconds without a reload, the update is handled
			// anyway.
			fetched.await(10, TimeUnit.SECONDS);
			return update.handle(req);
		});
	}

	/** Adds 李四's address on this add screen (its update answering after the order's reload), back to the confirm screen. */
	static void addAddress(BackendServer backend, Activity confirm, Class<?> addScreen, String path) throws Exception {
		confirm.findViewById(R.id.order_confirm_change_address_but).performClick();
		Activity add = Host.follow(confirm, 1000, 10000);
		assertEquals(addScreen, add.getClass());
		AddressTest.type(add, "李四", "13911112222", "花园路1号");
		AddressTest.pickRegion(add, R.id.base_address_but);
		// This is registered after the form is filled and just before save, so only the reload
		// that follows this save can release the update.
		updateAfterReload(backend, path);
		add.findViewById(R.id.save_address_but).performClick();
		// The app has to come back to this same confirm screen instance, not to a new one.
		assertEquals(confirm, Host.follow(add, 2000, 10000));
	}

	/** Taps the address box, renames the order's address on this edit screen, back to the confirm screen. */
	static void renameAddress(Activity confirm, Class<?> editScreen, String name) throws Exception {
		confirm.findViewById(R.id.order_confirm_address_layout).performClick();
		Activity edit = Host.follow(confirm, 1000, 10000);
		assertEquals(editScreen, edit.getClass());
		((TextView) edit.findViewById(R.id.address_info_name)).setText(name);
		edit.findViewById(R.id.save_address_but).performClick();
		assertEquals(confirm, Host.follow(edit, 2000, 10000));
	}

	@Test
	public void addAnAddressOnTheConfirmScreenThenTheFreightThereShows() throws Exception {
		// Goods 2 is checked out with no saved address and zero coins.
		Activity confirm = checkout("2", "21", "211", "0");
		assertShows(Host.visibleTexts(confirm), Arrays.asList("纯棉圆领T恤", "添加收货地址", "包邮"));
		addAddress(backend, confirm, SelectAddAddressActivity.class, "/app/user_account_shop.php");
		assertEquals("李四", order(confirm).address.get("address_name"));
		assertShows(Host.visibleTexts(confirm), Arrays.asList("李四", "河南省郑州市金水区花园路1号", "8元", "使用其他地址"));
		// The address added from the confirm screen is stored for the user once, not twice.
		assertEquals(1, backend.store().addresses(USER_ID).size());
		Host.screenshot(confirm, "G21_confirm");
	}

	@Test
	public void anAddressGoneFromTheServerIsToldAndTheOrdersAddressStays() throws Exception {
		// The two saved addresses take ids "1" and "2" here; the test below removes the one with
		// id "2" and taps it by name.
		Activity confirm = checkout("1", "11", "", "0", "张三", "李四");
		confirm.findViewById(R.id.order_confirm_change_address_but).performClick();
		Activity select = Host.follow(confirm, 1000, 10000);
		// The address is removed after the select list has loaded, so the row still shows while
		// the server no longer has it.
		backend.store().addresses(USER_ID).remove(backend.store().address(USER_ID, "2"));
		ShopsTest.tapItem((AdapterView<?>) select.findViewById(R.id.user_address_list), "李四");
		assertEquals(confirm, Host.follow(select, 2000, 10000));
		// This gives the failing address update time to answer before the toast and the order are
		// checked.
		Host.run(1000);
		assertEquals("地址保存失败，请重试", ShadowToast.getTextOfLatestToast());
		assertEquals("张三", order(confirm).address.get("address_name"));
		assertShows(Host.visibleTexts(confirm), Arrays.asList("张三"));
	}

	@Test
	public void pickAnotherAddressThenEditTheOrdersAddress() throws Exception {
		Activity confirm = checkout("1", "11", "", "0", "张三", "李四");
		assertShows(Host.visibleTexts(confirm), Arrays.asList("张三"));
		confirm.findViewById(R.id.order_confirm_change_address_but).performClick();
		Activity select = Host.follow(confirm, 1000, 10000);
		// The wait is set before the tap, so the order stays unchanged on the server until the
		// confirm screen has reloaded it.
		updateAfterReload(backend, "/app/user_account_shop.php");
		ShopsTest.tapItem((AdapterView<?>) select.findViewById(R.id.user_address_list), "李四");
		assertEquals(confirm, Host.follow(select, 2000, 10000));
		assertEquals("李四", order(confirm).address.get("address_name"));
		assertShows(Host.visibleTexts(confirm), Arrays.asList("李四"));

		renameAddress(confirm, OrderUpdateAddressActivity.class, "王五");
		assertShows(Host.visibleTexts(confirm), Arrays.asList("王五", "河南省郑州市金水区花园路1号"));
		assertEquals("王五", order(confirm).address.get("address_name"));
		// Editing the order's address also renames the saved address with id "2", not just the
		// order's copy.
		assertEquals("王五", backend.store().address(USER_ID, "2").get("address_name"));
	}

	@Test
	public void balancePaysTheCoinsAndTheAccountTabShowsWhatIsLeft() throws Exception {
		// Goods 5 costs 980 coins and the user holds 1000, so paying by balance leaves 1000 − 980
		// = 20.
		Activity confirm = checkout("5", "", "", "1000", "张三");
		assertShows(Host.visibleTexts(confirm), Arrays.asList("980", "1000.0", "980.0红卡币"));
		// The button id is spelled as it is declared in R.
		confirm.findViewById(R.id.order_cpnfirm_submit_but).performClick();
		Activity info = Host.follow(confirm, 2000, 10000);
		assertEquals(OrderInfoActivity.class, info.getClass());
		assertEquals(Order.PAID, order(confirm).status);
		assertEquals("20", backend.store().userById(USER_ID).integral);

		info.onBackPressed();
		assertEquals(main, Host.follow(info, 1000, 10000));
		// After coming back from the order detail, the account tab shows the reduced balance of
		// 20.
		assertShows(Host.visibleTexts(openTab(main, R.id.tab_account, "user_account")), Arrays.asList("20.0红卡币，(卡币商城)"));
	}

	@Test
	public void balancePaymentBeyondTheBalanceIsRefused() throws Exception {
		Activity confirm = checkout("5", "", "", "1000", "张三");
		// The balance drops to 500 after the screen has shown 1000, so the server refuses a 980
		// payment. The order stays UNPAID and the 500 is untouched.
		backend.store().userById(USER_ID).integral = "500";
		confirm.findViewById(R.id.order_cpnfirm_submit_but).performClick();
		Host.run(1000);
		assertEquals("购买失败，请退出后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(Order.UNPAID, order(confirm).status);
		assertEquals("500", backend.store().userById(USER_ID).integral);
	}

	@Test
	public void weChatPayLeavesTheOrderUnpaidUntilThePlatformSaysPaid() throws Exception {
		Activity confirm = checkout("1", "11", "", "0", "张三");
		confirm.findViewById(R.id.order_cpnfirm_submit_but).performClick();
		// The first attempt ends cancelled, as the toast shows, and the confirm screen stays open
		// with the order unpaid.
		assertEquals(confirm, Host.follow(confirm, 1000, 10000));
		assertEquals("您取消了支付", ShadowToast.getTextOfLatestToast());
		assertEquals(Order.UNPAID, order(confirm).status);

		PayResp paid = new PayResp();
		paid.errCode = PayResp.ErrCode.ERR_OK;
		// Queues a successful response for the next pay request, so the second tap completes.
		WXAPIFactory.queueResp(paid);
		confirm.findViewById(R.id.order_cpnfirm_submit_but).performClick();
		Host.run(1000);
		// The prepayId of the last PayReq sent must be one that the backend has marked paid by the
		// platform.
		assertTrue(backend.platformPaid(((PayReq) WXAPIFactory.getLastReq()).prepayId));
		assertEquals(OrderInfoActivity.class, Host.follow(confirm, 2000, 10000).getClass());
		assertEquals(Order.PAID, order(confirm).status);
	}

	@Test
	public void alipayLeavesTheOrderUnpaidUntilThePlatformSaysPaidThenTakesTheCoins() throws Exception {
		Activity confirm = checkout("3", "", "", "50", "张三");
		// Alipay is picked in the pay list before submitting; without it the submit would take the
		// default pay method.
		ShopsTest.tapItem((AdapterView<?>) confirm.findViewById(R.id.order_pay_list_view), "支付宝支付");
		confirm.findViewById(R.id.order_cpnfirm_submit_but).performClick();
		assertEquals(confirm, Host.follow(confirm, 1000, 10000));
		// The order string handed to PayTask has to carry a total of 29.00 for goods 3.
		assertTrue(PayTask.getLastOrderInfo().contains("total_fee=\"29.00\""));
		assertEquals(Order.UNPAID, order(confirm).status);

		// "9000" becomes the next PayTask result; the order then turning PAID shows that the app
		// treats it as success.
		PayTask.setNextResultStatus("9000");
		confirm.findViewById(R.id.order_cpnfirm_submit_but).performClick();
		Host.run(1000);
		// The regex keeps only the quoted out_trade_no value, since the leading and trailing .*
		// consume the rest. If nothing matches, replaceFirst returns the whole string and
		// platformPaid is asked about that instead.
		assertTrue(backend.platformPaid(PayTask.getLastOrderInfo().replaceFirst(".*out_trade_no=\"([^\"]*)\".*", "$1")));
		assertEquals(OrderInfoActivity.class, Host.follow(confirm, 2000, 10000).getClass());
		assertEquals(Order.PAID, order(confirm).status);
		// All 50 coins are gone once the Alipay payment is confirmed.
		assertEquals("0", backend.store().userById(USER_ID).integral);
	}
}
