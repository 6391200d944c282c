/*
 * Drives group-buy ordering through the app's screens and checks the result in both the visible
 * texts and the backend store's orders. Each test seeds state first: a saved login, and an address
 * or extra orders. It then starts the app and walks from screen to screen with Host.follow.
 * startTeam reuses PtShopTest's helpers to reach the group order's confirm screen. payByWeChat
 * queues the WeChat reply before it taps submit, then marks the order paid on the backend. The
 * main field holds the started tab activity, so later steps can follow new screens from it.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.alipay.sdk.app.PayTask;
import com.dalnorel.app.R;
import com.dalnorel.stubs.backend.BackendStore.Order;
import com.dalnorel.testing.Host;
import com.dalnorel.userview.PtOrderInfoActivity;
import com.dalnorel.userview.PtOrderItemInfoActivity;
import com.dalnorel.userview.PtOrderListActivity;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** P6 to P8 a group order's address, payment and team; O7 to O9 the group order list, paying or cancelling, detail. */
public class PtOrderTest extends TabTestBase {

	/**
	 * Set by startTeam or by a test directly, so later steps can follow screens opened from the
	 * tabs.
	 */
	TabActivity main;

	/** Logged in, with a saved address if a name is given. */
	void login(String addressName) {
		// Seeds the stored login so the app starts already logged in, without passing through the
		// login screen.
		saveLoginOfEarlierRun();
		if (addressName != null) {
			saveAddress(addressName, true);
		}
	}

	/** Starts a team of the goods from its detail screen; returns the group order's confirm screen. */
	Activity startTeam(String goods, String... options) throws Exception {
		main = startApp();
		// On the group-buy goods screen the add-to-cart button starts a team. The first option is
		// the main choice and the second, if given, the sub choice.
		return PtShopTest.buy(PtShopTest.openPtGoods(main, goods), R.id.goods_info_add_to_cart, options);
	}

	/** Pays by WeChat, the platform saying paid; returns the team screen that opens. */
	Activity payByWeChat(Activity confirm) throws Exception {
		// The reply must be queued before the click. With none queued, the pay ends as cancelled
		// and the order stays unpaid, as the second test shows.
		PayResp paid = new PayResp();
		paid.errCode = PayResp.ErrCode.ERR_OK;
		WXAPIFactory.queueResp(paid);
		confirm.findViewById(R.id.order_cpnfirm_submit_but).performClick();
		// Gives the app time to send its PayReq. The backend then marks that prepay id paid, as
		// the payment platform would.
		Host.run(1000);
		assertTrue(backend.platformPaid(((PayReq) WXAPIFactory.getLastReq()).prepayId));
		Activity team = Host.follow(confirm, 2000, 10000);
		assertEquals(PtOrderItemInfoActivity.class, team.getClass());
		return team;
	}

	@Test
	public void addAnAddressThenTheFreightIsInThePriceThenEditIt() throws Exception {
		// With no address saved, the confirm screen asks for one and shows only the goods price.
		// After the address is added, the price becomes 53.0, so 53.0 − 45.0 = 8.0 is added.
		login(null);
		Activity confirm = startTeam("纯棉圆领T恤", "白色", "M");
		assertShows(Host.visibleTexts(confirm), Arrays.asList("添加收货地址", "45.0元"));
		OrderConfirmTest.addAddress(backend, confirm, PtSelectAddAddressActivity.class, "/app/pt_shop_account.php");
		Order order = PtShopTest.ptOrder(this, confirm);
		assertEquals("李四", order.address.get("address_name"));
		assertShows(Host.visibleTexts(confirm), Arrays.asList("李四", "河南省郑州市金水区花园路1号", "53.0元", "使用其他地址"));

		// Renaming on the update screen must change both the shown name and the address stored on
		// the order.
		OrderConfirmTest.renameAddress(confirm, PtOrderUpdateAddressActivity.class, "王五");
		assertShows(Host.visibleTexts(confirm), Arrays.asList("王五"));
		assertEquals("王五", order.address.get("address_name"));
	}

	@Test
	public void payStaysUnpaidUntilThePlatformSaysPaidThenTheTeamWaitsAndInvites() throws Exception {
		login("张三");
		Activity confirm = startTeam("纯棉圆领T恤", "白色", "M");
		Order order = PtShopTest.ptOrder(this, confirm);
		// The first submit uses the default pay method with no WeChat reply queued. The app stays
		// on the confirm screen and the order stays UNPAID.
		confirm.findViewById(R.id.order_cpnfirm_submit_but).performClick();
		assertEquals(confirm, Host.follow(confirm, 1000, 10000));
		assertEquals("您取消了支付", ShadowToast.getTextOfLatestToast());
		assertEquals(Order.UNPAID, order.status);

		ShopsTest.tapItem((AdapterView<?>) confirm.findViewById(R.id.order_pay_list_view), "支付宝支付");
		// Sets the result status the Alipay stub hands back to the next payment.
		PayTask.setNextResultStatus("9000");
		confirm.findViewById(R.id.order_cpnfirm_submit_but).performClick();
		Host.run(1000);
		// The fee sent to Alipay is the 45 price plus the 8 added with the address, so 53.00.
		assertTrue(PayTask.getLastOrderInfo().contains("total_fee=\"53.00\""));
		// The regex keeps only the quoted out_trade_no value from the order string, and the
		// backend marks that trade paid.
		assertTrue(backend.platformPaid(PayTask.getLastOrderInfo().replaceFirst(".*out_trade_no=\"([^\"]*)\".*", "$1")));
		Activity team = Host.follow(confirm, 2000, 10000);
		assertEquals(PtOrderItemInfoActivity.class, team.getClass());
		// A newly started team that is paid waits for more members in SHARING, rather than moving
		// to PAID.
		assertEquals(Order.SHARING, order.status);
		assertShows(Host.visibleTexts(team), Arrays.asList("参团成功", "2", "达诺用户", "3人团", "拼团价：￥45"));

		WXWebpageObject page = (WXWebpageObject) GoodsInfoTest.share(team, team.findViewById(R.id.pt_share_button),
				R.id.login_by_weixin).message.mediaObject;
		// The link carries goods id 2, and the team id equals the starter's own order id.
		assertEquals("http://www.shop.example/mobile/ptshop/info.php?id=2&tid=" + order.id, page.webpageUrl);
	}

	@Test
	public void aUserNotInTheTeamJoinsItAndTheFullTeamsOrdersMoveOn() throws Exception {
		login("张三");
		main = startApp();
		// Opens team 90 straight from an order_id extra. This user is not a member, so the screen
		// asks them to join.
		Activity team = Host.launch(new Intent(app, PtOrderItemInfoActivity.class).putExtra("order_id", "90"));
		team = Host.follow(team, 2000, 10000);
		assertShows(Host.visibleTexts(team), Arrays.asList("快来入团吧", "李雷", "1", "2人团"));
		// For a non-member the share button leads to the goods screen, carrying the team id as
		// pt_team_id.
		team.findViewById(R.id.pt_share_button).performClick();
		Activity info = Host.follow(team, 2000, 10000);
		assertEquals("90", info.getIntent().getStringExtra("pt_team_id"));
		Activity confirm = PtShopTest.buy(info, R.id.goods_info_add_to_cart, "白色");
		Order order = PtShopTest.ptOrder(this, confirm);
		assertEquals("90", order.teamId);

		Activity full = payByWeChat(confirm);
		// This join fills the 2-person team, so both this order and team 90's order move to PAID.
		assertEquals(Arrays.asList(Order.PAID, Order.PAID), Arrays.asList(order.status, backend.store().ptOrder("90").status));
		// A full team hides its share button.
		assertEquals(View.GONE, full.findViewById(R.id.pt_share_button).getVisibility());
		assertShows(Host.visibleTexts(full), Arrays.asList("李雷", "0"));
	}

	/** The group order list's page (0 to 4) view. */
	@SuppressWarnings("unchecked")
	static ListView page(Activity orders, int index) {
		// Reads the list activity's private viewList by reflection. In the test below, page 0
		// holds unpaid orders and page 1 sharing ones.
		return (ListView) ((List<View>) ReflectionHelpers.getField(orders, "viewList")).get(index).findViewById(R.id.order_list1);
	}

	@Test
	public void listByStatusPayOrCancelViewDetailAndTeam() throws Exception {
		login("张三");
		// Both orders copy the line of order 90 and get an empty team id. Only the second is made
		// SHARING with a pay time.
		Order unpaid = backend.store().addPtOrder(USER_ID, backend.store().ptOrder("90").lines.get(0), "");
		Order sharing = backend.store().addPtOrder(USER_ID, unpaid.lines.get(0), "");
		sharing.status = Order.SHARING;
		sharing.payTime = "1717300000";
		main = startApp();
		openTab(main, R.id.tab_account, "user_account").findViewById(R.id.account_pt_order_but_1).performClick();
		Activity orders = Host.follow(main, 1000, 10000);
		assertEquals(PtOrderListActivity.class, orders.getClass());
		ListView toPay = page(orders, 0);
		// The page's list lives in a screen of its own, which must stay alive until the list
		// screen is left at the end.
		Activity toPayScreen = (Activity) toPay.getContext();
		assertFalse(toPayScreen.isDestroyed());
		assertEquals(1, toPay.getAdapter().getCount());
		assertShows(textsIn(toPay), Arrays.asList("蓝牙耳机", "x1", "119.0元", "去付款", "取消订单"));

		// On an unpaid row the red button pays again. It opens the confirm screen of that same
		// order.
		toPay.getChildAt(0).findViewById(R.id.order_red_button).performClick();
		Activity confirm = Host.follow(orders, 2000, 10000);
		assertEquals(unpaid, PtShopTest.ptOrder(this, confirm));
		confirm.onBackPressed();
		Host.follow(confirm, 1000, 10000);
		// The black button cancels. After the dialog is confirmed, the order is removed from the
		// store and from the page.
		toPay.getChildAt(0).findViewById(R.id.order_black_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(1000);
		assertNull(backend.store().ptOrder(unpaid.id));
		assertEquals(0, toPay.getAdapter().getCount());

		((TabHost) orders.findViewById(R.id.my_tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		// Lets the tab switch load the sharing page before it is read.
		Host.run(500);
		ListView toShare = page(orders, 1);
		assertShows(textsIn(toShare), Arrays.asList("蓝牙耳机", "查看订单", "查看团详情"));
		// On a sharing row the red button opens the order detail and the black button opens the
		// team screen.
		toShare.getChildAt(0).findViewById(R.id.order_red_button).performClick();
		Activity detail = Host.follow(orders, 2000, 10000);
		assertEquals(PtOrderInfoActivity.class, detail.getClass());
		assertShows(Host.visibleTexts(detail), Arrays.asList("张三", "河南省郑州市金水区花园路1号", "119", "蓝牙耳机"));
		detail.onBackPressed();
		Host.follow(detail, 1000, 10000);
		toShare.getChildAt(0).findViewById(R.id.order_black_button).performClick();
		Activity team = Host.follow(orders, 2000, 10000);
		assertEquals(sharing.id, team.getIntent().getStringExtra("order_id"));
		assertShows(Host.visibleTexts(team), Arrays.asList("参团成功", "达诺用户"));

		// Backing out of the team screen and then the list destroys the page's own screen too.
		team.onBackPressed();
		Host.follow(team, 1000, 10000).onBackPressed();
		Host.follow(orders, 1000, 10000);
		assertTrue(toPayScreen.isDestroyed());
	}
}
