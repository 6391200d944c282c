/*
 * Covers the group-buy shop: the category tabs, goods detail, and buying alone or in a team. The
 * static helpers openPtGoods, buy and ptOrder are also used by PtOrderTest to reach a group
 * order's confirm screen and its stored order. Tests seed the backend store where needed, drive
 * taps through GoodsInfoTest helpers, and follow each new screen with Host.follow.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TabHost;

import com.dalnorel.app.R;
import com.dalnorel.im.TalkingRoom;
import com.dalnorel.stubs.backend.BackendStore.Order;
import com.dalnorel.stubs.backend.BackendStore.OrderLine;
import com.dalnorel.testing.Host;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** P1 to P5 the group-buy shop and goods: tabs, teams, buying alone, starting or joining a team, share, collect, chat. */
public class PtShopTest extends TabTestBase {

	/** Taps the group-buy goods in the goods home tab's group-buy row and follows to its detail screen. */
	static Activity openPtGoods(TabActivity main, String name) throws Exception {
		// The group-buy row sits in the home tab's activity, but the detail screen is followed
		// from the tab host.
		GoodsInfoTest.tap(main.getLocalActivityManager().getActivity("home"), R.id.pt_goods_grid_view, name);
		Activity info = Host.follow(main, 2000, 20000);
		assertEquals(PtGoodsInfoActivity.class, info.getClass());
		return info;
	}

	/** Opens the option panel with the button, picks the options and buys; returns the screen that opens. */
	static Activity buy(Activity info, int buttonId, String... options) throws Exception {
		// Expects at least one option, so an empty options array fails at options[0]. The second
		// option is picked only when given.
		GoodsInfoTest.openOptions(info, buttonId);
		GoodsInfoTest.tap(info, R.id.gv_main_pro, options[0]);
		if (options.length > 1) {
			GoodsInfoTest.tap(info, R.id.gv_sub_pro, options[1]);
		}
		info.findViewById(R.id.buy_now_button).performClick();
		return Host.follow(info, 1000, 10000);
	}

	/**
	 * Fails unless the screen is the group order confirm screen, then looks up the stored group
	 * order by the intent's order_id.
	 */
	static Order ptOrder(TabTestBase t, Activity confirm) {
		assertEquals(PtOrderConfirmActivity.class, confirm.getClass());
		return t.backend.store().ptOrder(confirm.getIntent().getStringExtra("order_id"));
	}

	@Test
	public void shopHasATabPerCategoryWithItsGoods() throws Exception {
		TabActivity main = startApp();
		main.getLocalActivityManager().getActivity("home").findViewById(R.id.go_ptshop_but).performClick();
		Activity shop = Host.follow(main, 2000, 10000);
		assertEquals(PtShopActivity.class, shop.getClass());
		assertShows(Host.visibleTexts(shop), Arrays.asList("服装鞋帽", "数码电器", "纯棉圆领T恤", "45.0元", "99.0元"));
		GoodsInfoTest.tap(shop, R.id.goods_list_grid_view, "纯棉圆领T恤");
		// The T-shirt's goods id is 2.
		assertEquals("2", Host.follow(shop, 1000, 10000).getIntent().getStringExtra("goods_id"));
		Host.screenshot(shop, "P1_pt_shop");
	}

	@Test
	public void aLongCategoryLoadsItsSecondPage() throws Exception {
		// Adds 22 copies of goods 4 and of its group-buy row, with ids 401 to 422, giving 23 goods
		// in its category. Each row is copied into a new HashMap so the original rows keep id 4.
		for (int i = 1; i <= 22; i++) {
			Map<String, Object> g = new HashMap<String, Object>(backend.store().find("goods", "goods_id", "4"));
			g.put("goods_id", String.valueOf(400 + i));
			backend.store().list("goods").add(g);
			Map<String, Object> t = new HashMap<String, Object>(backend.store().find("pt_goods", "goods_id", "4"));
			t.put("goods_id", String.valueOf(400 + i));
			backend.store().list("pt_goods").add(t);
		}
		TabActivity main = startApp();
		main.getLocalActivityManager().getActivity("home").findViewById(R.id.go_ptshop_but).performClick();
		Activity shop = Host.follow(main, 2000, 10000);
		((TabHost) shop.findViewById(R.id.my_tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		Host.run(2000);
		ViewPager pager = (ViewPager) shop.findViewById(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());
		int shown = 0;
		// Sums the grids of every page the pager holds, so the first category's page counts too.
		for (int i = 0; i < pager.getChildCount(); i++) {
			shown += ((GridView) pager.getChildAt(i).findViewById(R.id.goods_list_grid_view)).getAdapter().getCount();
		}
		// the first category's one goods, then the other's 23 over two pages
		assertEquals(24, shown);
	}

	@Test
	public void goodsShowsPricesAndTheOpenTeams() throws Exception {
		Activity info = openPtGoods(startApp(), "蓝牙耳机");
		// Buying alone costs 149.0 and the 2-person team price is 119, and 李雷's listed team still
		// needs one person.
		assertShows(Host.visibleTexts(info), Arrays.asList("蓝牙耳机", "119元", "199.0元", "￥149.0\n单独购买", "￥119\n2人团",
				"李雷", "还差1人开团"));
		Host.screenshot(info, "P2_pt_goods");
	}

	@Test
	public void buyAloneAtTheSinglePrice() throws Exception {
		saveLoginOfEarlierRun();
		// The buy-now button buys alone, so an ordinary order is made. Its line has main option 42
		// for 黑色 and the single price 149.
		Activity confirm = buy(openPtGoods(startApp(), "蓝牙耳机"), R.id.goods_info_buy_now, "黑色");
		assertEquals(OrderConfirmActivity.class, confirm.getClass());
		OrderLine line = backend.store().order(confirm.getIntent().getStringExtra("order_id")).lines.get(0);
		assertEquals(Arrays.asList("4", "42", "149"), Arrays.asList(line.goodsId, line.mainProId, line.payNum));
	}

	@Test
	public void startATeamOrJoinAListedOne() throws Exception {
		saveLoginOfEarlierRun();
		Activity info = openPtGoods(startApp(), "蓝牙耳机");
		Activity confirm = buy(info, R.id.goods_info_add_to_cart, "白色");
		Order own = ptOrder(this, confirm);
		// Starting a team makes its id equal the new order's own id, at the team price 119, still
		// unpaid.
		assertEquals(Arrays.asList(own.id, "119", Order.UNPAID), Arrays.asList(own.teamId, own.lines.get(0).payNum, own.status));
		assertShows(Host.visibleTexts(confirm), Arrays.asList("蓝牙耳机", "119.0元"));
		confirm.onBackPressed();
		assertEquals(info, Host.follow(confirm, 2000, 10000));

		((android.widget.ListView) info.findViewById(R.id.goods_info_pt_list)).getChildAt(0).findViewById(R.id.pt_join_button)
				.performClick();
		Host.run(500);
		GoodsInfoTest.tap(info, R.id.gv_main_pro, "黑色");
		info.findViewById(R.id.buy_now_button).performClick();
		assertEquals("90", ptOrder(this, Host.follow(info, 1000, 10000)).teamId);
	}

	@Test
	public void joiningATeamThatFilledMeanwhileIsRefused() throws Exception {
		saveLoginOfEarlierRun();
		Activity info = openPtGoods(startApp(), "蓝牙耳机");
		// Another user joins team 90 and pays before this user's join. That fills the 2-person
		// team, so creating the order is refused and no group order is stored for the user.
		OrderLine line = backend.store().ptOrder("90").lines.get(0);
		Order other = backend.store().addPtOrder("2002", line, "90");
		other.status = Order.PAID;
		other.payTime = "1717200700";

		((android.widget.ListView) info.findViewById(R.id.goods_info_pt_list)).getChildAt(0).findViewById(R.id.pt_join_button)
				.performClick();
		Host.run(500);
		GoodsInfoTest.tap(info, R.id.gv_main_pro, "白色");
		info.findViewById(R.id.buy_now_button).performClick();
		assertEquals(info, Host.follow(info, 1000, 10000));
		assertEquals("生成订单失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(0, backend.store().ptOrders(USER_ID).size());
	}

	@Test
	public void shareCollectAndChat() throws Exception {
		saveLoginOfEarlierRun();
		Activity info = openPtGoods(startApp(), "纯棉圆领T恤");
		WXWebpageObject page = (WXWebpageObject) GoodsInfoTest.share(info, info.findViewById(R.id.goods_info_share_but),
				R.id.login_by_weixin).message.mediaObject;
		// Only the prefix is checked, since tid depends on the order made at share time.
		assertTrue(page.webpageUrl, page.webpageUrl.startsWith("http://www.shop.example/mobile/ptshop/info.php?id=2&tid="));

		info.findViewById(R.id.goods_info_coll_but).performClick();
		Host.run(1000);
		// Collecting stores a record for goods 2 under the user.
		assertNotNull(backend.store().collected(USER_ID, "2"));

		info.findViewById(R.id.goods_info_kefu_but).performClick();
		assertEquals(TalkingRoom.class, Host.follow(info, 1000, 10000).getClass());
	}
}
