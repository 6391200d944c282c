/*
 * Opens my orders from the account tab's order buttons and checks each status page against orders
 * placed straight into the backend store. place makes a one-line order and sets its status on the
 * stored object. openOrders logs in, follows the chosen button to the list screen and returns the
 * page it opened at. page reads the pager's views by reflection, and row reaches a button in a
 * shown row of a page's list. Tests also wrap the server's order-list action to fail a page once
 * and check that the list asks for it again.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.dalnorel.app.R;
import com.dalnorel.stubs.backend.BackendServer;
import com.dalnorel.stubs.backend.BackendStore.Order;
import com.dalnorel.stubs.backend.BackendStore.OrderLine;
import com.dalnorel.userview.OrderInfoActivity;
import com.dalnorel.userview.OrderListActivity;
import com.dalnorel.testing.Host;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** O1 to O6 my orders from the account tab's order buttons: by status, pay, delete, remind, shipment log, detail. */
public class OrderListTest extends TabTestBase {

	/** Places an order of one 信阳毛尖 (980 coins) for the user, in this status. */
	Order place(String status) {
		// One unit of goods 5 at 980 with an empty main and sub option, so the rows show no option
		// text.
		OrderLine line = new OrderLine();
		line.goodsId = "5";
		line.mainProId = "";
		line.subProId = "";
		line.num = 1;
		line.price = "980";
		line.payNum = "0";
		Order o = backend.store().addOrder(USER_ID, Collections.singletonList(line));
		// The status is set after addOrder on the stored object, so the order lands in any tab
		// without going through payment.
		o.status = status;
		return o;
	}

	/**
	 * Set by openOrders and read by page, so page works only after openOrders has run.
	 */
	Activity orders;

	/** Logged in, taps the account tab's order button; returns the page (0 to 4: to pay, to ship, shipped, to review, refunds) it opens at. */
	View openOrders(int buttonId, int page) throws Exception {
		saveLoginOfEarlierRun();
		TabActivity main = startApp();
		openTab(main, R.id.tab_account, "user_account").findViewById(buttonId).performClick();
		orders = Host.follow(main, 1000, 10000);
		assertEquals(OrderListActivity.class, orders.getClass());
		// The button must open the pager at the expected page: 0 for to pay, 1 for to ship, 2 for
		// shipped and so on.
		assertEquals(page, ((ViewPager) orders.findViewById(R.id.viewpager)).getCurrentItem());
		return page(page);
	}

	/** A page of the list's pager: the view of its tab screen. */
	@SuppressWarnings("unchecked")
	View page(int index) {
		// The pager's views come from the screen's private viewList field, so renaming that field
		// breaks every test here; the index is the page number.
		return ((List<View>) ReflectionHelpers.getField(orders, "viewList")).get(index);
	}

	static View row(View page, int position, int viewId) {
		// getChildAt counts laid-out child views, not adapter positions, so position 0 is the
		// first row shown on screen.
		return ((ListView) page.findViewById(R.id.order_list1)).getChildAt(position).findViewById(viewId);
	}

	@Test
	public void eachTabListsItsStatusTwentyAPage() throws Exception {
		// The 21 unpaid orders overflow a 20-row first page, and the one paid order fills the
		// to-ship page.
		for (int i = 0; i < 21; i++) {
			place(Order.UNPAID);
		}
		place(Order.PAID);
		// The shipped page shows a shipped order that is seeded in the store, not one placed by
		// this test.
		assertShows(textsIn(openOrders(R.id.account_order_but_3, 2)), Arrays.asList("蓝牙耳机", "x1", "0红卡币+149.0元", "查看物流", "查看详情"));
		((TabHost) orders.findViewById(R.id.my_tabhost)).getTabWidget().getChildTabViewAt(0).performClick();
		// Tapping the to-pay tab switches the pager, and the run lets its first page load.
		Host.run(500);
		ListView list = (ListView) page(0).findViewById(R.id.order_list1);
		assertEquals(20, list.getAdapter().getCount());
		// Selecting row 19, the last of the first page, scrolls to the end and makes the list ask
		// for page 2, which adds the 21st row.
		list.setSelection(19);
		Host.run(2000);
		// The footer is excluded because the adapter count includes the list's footer views.
		assertEquals(21, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertShows(textsIn(page(1)), Arrays.asList("提醒发货"));
	}

	@Test
	public void theTabScreensLiveAsLongAsTheList() throws Exception {
		// The list's context is the tab screen hosted inside the order list, so its lifecycle can
		// be checked directly.
		Activity toPay = (Activity) openOrders(R.id.account_order_but_1, 0).findViewById(R.id.order_list1).getContext();
		assertFalse(toPay.isDestroyed());
		orders.onBackPressed();
		Host.follow(orders, 1000, 10000);
		// Leaving the order list must destroy the hosted tab screen as well.
		assertTrue(toPay.isDestroyed());
	}

	@Test
	public void aPageThatFailsIsAskedForAgainOnTheNextScroll() throws Exception {
		for (int i = 0; i < 21; i++) {
			place(Order.UNPAID);
		}
		String path = "/app/user_account_shop.php";
		// The original handler is taken first so the wrapper can delegate to it.
		BackendServer.Action orderList = backend.action(BackendServer.SHOP_HOST, path, "user_order_list");
		AtomicBoolean failed = new AtomicBoolean();
		backend.on(BackendServer.SHOP_HOST, path, "user_order_list", req -> {
			// getAndSet makes only the first request for page 2 fail; every later request,
			// including the retry, is served normally.
			if ("2".equals(req.get("page")) && !failed.getAndSet(true)) {
				throw new IllegalStateException("page 2 lost");
			}
			return orderList.handle(req);
		});
		ListView list = (ListView) openOrders(R.id.account_order_but_1, 0).findViewById(R.id.order_list1);
		list.setSelection(19);
		Host.run(2000);
		assertTrue(failed.get());
		// Scrolling back up and then to the end again is what triggers the retry of page 2.
		list.setSelection(0);
		list.setSelection(19);
		Host.run(2000);
		// The retry adds the 21st row, so the failed page was not skipped.
		assertEquals(21, list.getAdapter().getCount() - list.getFooterViewsCount());
	}

	@Test
	public void payAnUnpaidOrderFromItsRow() throws Exception {
		Order o = place(Order.UNPAID);
		backend.store().userById(USER_ID).integral = "1000";
		// The placed order has no address of its own, so it borrows the address of seeded order
		// "1" to be payable on the confirm screen.
		o.address = backend.store().order("1").address;
		// The red button in an unpaid row opens the confirm screen for that row's order.
		row(openOrders(R.id.account_order_but_1, 0), 0, R.id.order_red_button).performClick();
		Activity confirm = Host.follow(orders, 2000, 10000);
		assertEquals(o.id, confirm.getIntent().getStringExtra("order_id"));
		confirm.findViewById(R.id.order_cpnfirm_submit_but).performClick();
		assertEquals(OrderInfoActivity.class, Host.follow(confirm, 2000, 10000).getClass());
		assertEquals(Order.PAID, o.status);
	}

	@Test
	public void deleteAnUnpaidOrder() throws Exception {
		Order o = place(Order.UNPAID);
		View unpaid = openOrders(R.id.account_order_but_1, 0);
		row(unpaid, 0, R.id.order_black_button).performClick();
		// Deleting goes through a confirmation dialog, and only its positive button deletes the
		// order.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(1000);
		assertNull(backend.store().order(o.id));
		// The deleted row also disappears from the to-pay list.
		assertEquals(0, ((ListView) unpaid.findViewById(R.id.order_list1)).getAdapter().getCount());
	}

	@Test
	public void remindTheSellerToShip() throws Exception {
		Order o = place(Order.PAID);
		row(openOrders(R.id.account_order_but_2, 1), 0, R.id.order_red_button).performClick();
		Host.run(1000);
		assertEquals("提醒发货成功", ShadowToast.getTextOfLatestToast());
		// One tap on the remind button adds exactly one reminder to the order.
		assertEquals(1, o.reminders);
	}

	@Test
	public void shipmentLogAndDetailOfAShippedOrder() throws Exception {
		View shipped = openOrders(R.id.account_order_but_3, 2);
		// In a shipped row, the black button opens the shipment log and the red button opens the
		// order detail.
		row(shipped, 0, R.id.order_black_button).performClick();
		Activity log = Host.follow(orders, 1000, 10000);
		assertEquals(OrderWuLiuActivity.class, log.getClass());
		assertShows(Host.visibleTexts(log), Arrays.asList("顺丰速运", "SF1234567890", "运输中", "快件到达北京转运中心"));
		Host.screenshot(log, "O5_wuliu");
		log.onBackPressed();
		// Back from the log returns to the same order list, so the row views held in shipped stay
		// valid for the second tap.
		assertEquals(orders, Host.follow(log, 1000, 10000));

		row(shipped, 0, R.id.order_red_button).performClick();
		Activity info = Host.follow(orders, 1000, 10000);
		assertEquals(OrderInfoActivity.class, info.getClass());
		assertShows(Host.visibleTexts(info), Arrays.asList("张三", "13900000001", "河南省郑州市金水区花园路88号", "蓝牙耳机", "+149.0元",
				"顺丰速运", "SF1234567890"));
	}
}
