/*
 * Runs the share centre against the stub backend: each test seeds users, referrals, orders or
 * withdrawals, then centre logs in from an earlier run's saved login, opens the account tab's
 * share centre, and keeps the tab host in main for later navigation. referredBuyer makes a user
 * whose paid order earns the referrer commission, which the centre, the money log and a
 * sub-account's page then show. Further tests bind sub-accounts, edit a sub-account's bank
 * profile, request withdrawals, and list referred members and friends.
 */
package com.dalnorel.dalnorel;

import static com.dalnorel.dalnorel.LoginTest.click;
import static com.dalnorel.dalnorel.LoginTest.type;
import static com.dalnorel.dalnorel.WalletTest.kv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.widget.AdapterView;
import android.widget.EditText;

import com.dalnorel.app.R;
import com.dalnorel.stubs.backend.BackendStore.Order;
import com.dalnorel.stubs.backend.BackendStore.OrderLine;
import com.dalnorel.stubs.backend.BackendStore.User;
import com.dalnorel.testing.Host;
import com.dalnorel.userview.FenHongMoneyAccountActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** D1 to D9: the share centre, its money log, sub-accounts, their log, profile and withdrawals, referred members and friends. */
public class FenHongTest extends TabTestBase {

	/**
	 * Set by centre and used to reach the account tab again after backing out of the share
	 * screens.
	 */
	TabActivity main;

	/** A user referred by referrerId, with a paid order of 1000 (100 commission at the seed's rate). */
	User referredBuyer(String phone, String name, String referrerId) {
		User v = backend.store().addUser(phone, name, PASS, referrerId);
		OrderLine line = new OrderLine();
		line.goodsId = "5";
		line.price = "1000";
		line.num = 1;
		Order o = backend.store().addOrder(v.id, Collections.singletonList(line));
		// Paid with the current time in seconds, so the order falls on today and counts toward the
		// centre's today figure.
		o.status = Order.PAID;
		o.payTime = String.valueOf(System.currentTimeMillis() / 1000);
		return v;
	}

	Activity centre() throws Exception {
		saveLoginOfEarlierRun();
		main = startApp();
		Activity centre = click(openTab(main, R.id.tab_account, "user_account"), R.id.share_center_but);
		assertEquals(FenHongCenterActivity.class, centre.getClass());
		return centre;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void centreShowsTheShareFiguresAndItsMoneyLog() throws Exception {
		referredBuyer("13900000002", "朋友", USER_ID);
		backend.store().userById(USER_ID).shareYue = "210";
		// A withdrawal of 40 by the user, which the current-balance figure subtracts.
		backend.store().list("tixian_list").add(kv("uid", USER_ID, "share_user_id", USER_ID, "tx_type", "1", "tx_money", "40",
				"time", String.valueOf(System.currentTimeMillis() / 1000)));
		Activity centre = centre();
		List<String> figures = Arrays.asList(GoodsInfoTest.text(centre, R.id.now_money), GoodsInfoTest.text(centre, R.id.all_money),
				GoodsInfoTest.text(centre, R.id.today_money), GoodsInfoTest.text(centre, R.id.xiaofei_yue),
				GoodsInfoTest.text(centre, R.id.tuijian_user_count));
		// Commission 100 less the 40 withdrawn gives 60 now; total and today are both 100, 210 is
		// the share balance set above, and 1 user was referred.
		assertEquals(Arrays.asList("60", "100", "100", "210", "1"), figures);

		Activity log = click(centre, R.id.fenhong_xiaofei_button);
		assertEquals(FenHongMoneyAccountActivity.class, log.getClass());
		// The commission entry names the buyer and the id of their only order.
		String commission = "推荐用户朋友订单" + backend.store().orders(backend.store().userByPhone("13900000002").id).get(0).id + "分红";
		List<String> income = Host.visibleTexts(log);
		// The income tab's texts are captured before switching to the second tab, which then needs
		// time to load.
		log.findViewById(R.id.account_tab2).performClick();
		Host.run(2000);
		WalletTest.assertTabs(Arrays.asList(income, Host.visibleTexts(log)), commission, "提现到银行卡");
	}

	/** Fills and confirms the bind dialog of the sub-account screen. */
	static void bind(Activity subs, String name, String pass) throws Exception {
		subs.findViewById(R.id.add_user_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.user_name_edit)).setText(name);
		((EditText) dialog.findViewById(R.id.password_edit)).setText(pass);
		// The dialog is taken as the shadow's latest one, so it must be the one add_user_button
		// just opened.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(2000);
	}

	@Test
	public void aSubAccountIsBoundByNameAndPasswordAndAWrongPairGetsTheServersMessage() throws Exception {
		User sub = backend.store().addUser("13900000004", "下级甲", PASS, "");
		Activity subs = click(centre(), R.id.sub_fenhong_user_button);
		assertEquals(FenHongSubUserActivity.class, subs.getClass());
		// A wrong password gets the server's message; the right pair then binds, and the backend
		// records USER_ID as owner of the sub.
		bind(subs, "下级甲", "wrong1");
		assertEquals("用户名或密码错误", toast());
		bind(subs, "下级甲", PASS);
		assertEquals("账号绑定成功", toast());
		assertEquals(USER_ID, backend.store().find("share_subs", "share_user_id", sub.id).get("owner_id"));
		// A freshly bound sub with no earnings shows totals of 0.
		assertShows(Host.visibleTexts(subs), Arrays.asList("下级甲", "总收入0,当前余额0"));
	}

	@Test
	public void aSubAccountsLogProfileAndWithdrawalThenTheWithdrawalList() throws Exception {
		User sub = backend.store().addUser("13900000004", "下级甲", PASS, "");
		// The link is written straight into share_subs, skipping the bind dialog, and the sub's
		// referred buyer earns the sub 100.
		backend.store().list("share_subs").add(kv("owner_id", USER_ID, "share_user_id", sub.id, "time", "1700000000"));
		referredBuyer("13900000005", "乙", sub.id);
		Activity centre = centre();
		Activity subs = click(centre, R.id.sub_fenhong_user_button);
		ShopsTest.tapItem((AdapterView<?>) subs.findViewById(R.id.data_list), "下级甲");
		Activity info = Host.follow(subs, 2000, 10000);
		assertEquals(FenHongUserInfoActivity.class, info.getClass());
		assertEquals("100", GoodsInfoTest.text(info, R.id.now_money));
		assertTrue(Host.visibleTexts(info).toString().contains("推荐用户乙订单"));

		Activity edit = click(info, R.id.fenhong_settint_button);
		type(edit, R.id.fenhong_info_bank_name, "工商银行");
		type(edit, R.id.fenhong_info_bank_user_name, "下级甲");
		type(edit, R.id.fenhong_info_bank_num, "6222000011112222");
		// Saving returns to the sub's info page and stores the bank number in share_profiles.
		assertEquals(info, click(edit, R.id.save_fenhong_but));
		assertEquals("资料更新成功", toast());
		Map<String, Object> profile = backend.store().find("share_profiles", "share_user_id", sub.id);
		assertEquals("6222000011112222", profile.get("bank_num"));

		// The same withdrawal form is filled twice: the first request succeeds, the second gets
		// the failure message, and only one withdrawal of 100 is stored.
		for (String answer : new String[] { "您的提现申请已经提交，我们会尽快处理", "提现失败，请稍后重试" }) {
			Activity tixian = click(info, R.id.fenhong_tixian_button);
			type(tixian, R.id.bank_name, "工商银行");
			type(tixian, R.id.bank_user_name, "下级甲");
			type(tixian, R.id.bank_num, "6222000011112222");
			click(tixian, R.id.com_pay_button_but);
			assertEquals(answer, toast());
			ProfileTest.back(tixian);
		}
		assertEquals(1, backend.store().list("tixian_list").size());
		assertEquals("100", backend.store().list("tixian_list").get(0).get("tx_money"));

		// Backing out twice reaches the centre, whose withdrawal list shows the bank-card request
		// as 未提现.
		ProfileTest.back(ProfileTest.back(info));
		assertShows(Host.visibleTexts(click(centre, R.id.all_order_list_but)), Arrays.asList("银行卡", "工商银行", "100", "未提现"));
	}

	@Test
	public void referredMembersAndFenXiaoFriendsListTheUsersRegisteredWithMyCode() throws Exception {
		// Registered with USER_ID as referrer and no orders, so the members list shows 订单0笔.
		backend.store().addUser("13900000006", "好友丙", PASS, USER_ID);
		Activity centre = centre();
		Activity members = click(centre, R.id.go_tuijian_user_button);
		assertShows(Host.visibleTexts(members), Arrays.asList("好友丙", "订单0笔"));
		ProfileTest.back(ProfileTest.back(members));
		// The friends screen is opened from the account tab's activity, held under user_account by
		// main's local activity manager.
		Activity friends = click(main.getLocalActivityManager().getActivity("user_account"), R.id.account_my_firend_view);
		assertEquals(MyFenXiaoUserActivity.class, friends.getClass());
		assertShows(Host.visibleTexts(friends), Arrays.asList("好友丙"));
	}
}
