/*
 * Drives the account tab's log screens and recharge screens from end to end against a local
 * backend, seeding its store with log rows and orders and then reading what each screen shows. The
 * open method logs in and opens the account tab once per test, keeps it in the account field, and
 * taps a row there; tabs and the pay helpers build on it. Each payment test queues a WeChat or
 * Alipay answer before tapping pay, confirms the trade with backend.platformPaid, and checks that
 * the user's money, integral or shareYue stays put before confirmation and rises after it.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.dalnorel.app.R;
import com.dalnorel.stubs.backend.BackendStore.User;
import com.dalnorel.testing.Host;
import com.dalnorel.userview.FenHongMoneyAccountActivity;
import com.dalnorel.userview.MoneyAccountActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** U18 to U21 the account logs' two tabs; U22 to U24 recharges by WeChat Pay and Alipay, paid only on the platform's notice. */
public class WalletTest extends TabTestBase {

	/**
	 * Account tab, set by the first open call of a test and reused by later ones; JUnit makes a
	 * new instance for each test method, so each test logs in once.
	 */
	Activity account;

	/**
	 * Turns alternating key and value arguments into an insertion-ordered row, so kv("a", "1",
	 * "b", "2") gives {a=1, b=2}; it needs an even count, since i + 1 is read for every key.
	 */
	static Map<String, Object> kv(String... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Logged in, taps the row showing text in the account tab's grid or list; returns the screen it opens. */
	Activity open(int listId, String text) throws Exception {
		// Only the first call saves the login and starts the app; later calls tap in the account
		// tab that tabs and the tests return to with back.
		if (account == null) {
			saveLoginOfEarlierRun();
			account = openTab(startApp(), R.id.tab_account, "user_account");
		}
		ShopsTest.tapItem((AdapterView<?>) account.findViewById(listId), text);
		// Ends once nothing new starts for 2 seconds (10 at most), so it returns the screen the
		// row opened, or the account tab if the row opened none.
		return Host.follow(account, 2000, 10000);
	}

	/** The texts of a log's income tab, then of its spending tab; back to the account tab. */
	List<List<String>> tabs(int listId, String text) throws Exception {
		// The income list is read first, while the log shows its first tab.
		Activity log = open(listId, text);
		List<String> income = Host.visibleTexts(log);
		log.findViewById(R.id.account_tab2).performClick();
		// Gives the second tab 2 seconds of looper time to load before its texts are read.
		Host.run(2000);
		List<String> spending = Host.visibleTexts(log);
		// Back leaves the account tab on top, so the next open call can tap in it again.
		ProfileTest.back(log);
		return Arrays.asList(income, spending);
	}

	/**
	 * Each tab must show its own line and not the other's, so a line on both tabs, or only on the
	 * wrong one, fails.
	 */
	static void assertTabs(List<List<String>> tabs, String income, String spending) {
		assertTrue(tabs.get(0).contains(income) && !tabs.get(0).contains(spending));
		assertTrue(tabs.get(1).contains(spending) && !tabs.get(1).contains(income));
	}

	@Test
	public void eachAccountLogShowsItsIncomeAndSpendingOnItsTwoTabs() throws Exception {
		User me = backend.store().userById(USER_ID);
		// Seconds since the epoch, the form that oper_time and time take in the rows below.
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		me.qiandaoLog.add(kv("vid", "1", "lianxu", "2", "oper_desc", "连续签到2天，获得10金币", "all_num", "10", "oper_time", now));
		// A paid com_orders row with vmoney_num 3.00 of target_num 20.00; the checks below expect
		// it on the spending tabs of the coin log and of the bill, named after the first shop.
		backend.store().list("com_orders").add(kv("uid", USER_ID, "com_id", "1", "paid", "1", "vmoney_num", "3.00",
				"target_num", "20.00", "create_time", "2024-06-01 10:00"));
		backend.store().list("cz_orders").add(kv("uid", USER_ID, "kind", "money", "num", "50.00", "time", now));
		me.moneyLog.add(kv("log_id", "1", "oper_num", "50.00", "oper_desc", "余额充值", "oper_time", "", "is_shouru", "1", "target_type", "2"));
		me.moneyLog.add(kv("log_id", "2", "oper_num", "20.00", "oper_desc", "到店买单", "oper_time", "", "is_shouru", "0", "target_type", "1"));
		me.integralLog.add(kv("log_id", "1", "oper_num", "5", "oper_desc", "余额充值赠送", "oper_time", "", "is_shouru", "1", "target_type", "2"));
		me.integralLog.add(kv("log_id", "2", "oper_num", "980", "oper_desc", "商城订单：1", "oper_time", "", "is_shouru", "0", "target_type", "1"));

		// The spending lines name the first seeded shop, so the expected texts take its com_name
		// from the store instead of fixing it.
		String shop = backend.store().list("shops").get(0).get("com_name").toString();
		assertTabs(tabs(R.id.account_grid_view, "金币明细"), "连续签到2天，获得10金币", "到店买单金币抵用：" + shop);
		assertTabs(tabs(R.id.account_grid_view, "消费账单"), "余额充值", "到店买单：" + shop);
		assertTabs(tabs(R.id.account_grid_view, "余额明细"), "余额充值", "到店买单");
		// The card-coin log sits in the operations list, not in the grid, hence account_oper_list.
		assertTabs(tabs(R.id.account_oper_list, "卡币明细"), "余额充值赠送", "商城订单：1");
	}

	/** Taps pay on the recharge screen with this WeChat answer queued (none: the stand-in's unpaid one); the trade it opened. */
	static String weChatPay(Activity cz, boolean paid) throws Exception {
		// Only a paid answer is queued; without one, the first recharge test expects the cancel
		// toast and no change of balance.
		if (paid) {
			PayResp resp = new PayResp();
			resp.errCode = PayResp.ErrCode.ERR_OK;
			WXAPIFactory.queueResp(resp);
		}
		cz.findViewById(R.id.com_pay_button_but).performClick();
		Host.run(1000);
		// The prepay id of the last WeChat request is the trade id that platformPaid later
		// confirms.
		return ((PayReq) WXAPIFactory.getLastReq()).prepayId;
	}

	@Test
	public void balanceRechargeByWeChatRisesOnlyWhenThePlatformSaysPaidThenShowsTheLog() throws Exception {
		Activity cz = open(R.id.account_oper_list, "线下余额充值");
		assertShows(Host.visibleTexts(cz), Arrays.asList("线下余额充值，到店消费更方便", "充值50.0元将额外获得5.0红卡币"));
		weChatPay(cz, false);
		// A cancelled payment opens no new screen, so following ends on the recharge screen
		// itself.
		assertEquals(cz, Host.follow(cz, 1000, 10000));
		assertEquals("您取消了支付", ShadowToast.getTextOfLatestToast());
		assertEquals("0", backend.store().userById(USER_ID).money);

		// The balance moves only after the backend confirms the trade, and platformPaid must
		// report true for it.
		assertTrue(backend.platformPaid(weChatPay(cz, true)));
		// The confirmed payment moves the app on to the money log.
		Activity log = Host.follow(cz, 2000, 10000);
		assertEquals(MoneyAccountActivity.class, log.getClass());
		assertShows(Host.visibleTexts(log), Arrays.asList("余额充值", "50"));
		assertEquals("50", backend.store().userById(USER_ID).money);
		// The 5 matches the bonus line checked before paying.
		assertEquals("5", backend.store().userById(USER_ID).integral);
	}

	@Test
	public void cardCoinRechargeByAlipayRisesOnlyWhenThePlatformSaysPaid() throws Exception {
		Activity cz = open(R.id.account_oper_list, "红卡币充值");
		ShopsTest.tapItem((AdapterView<?>) cz.findViewById(R.id.cz_pay_list_view), "支付宝支付");
		// The first tap has no result status set, so the order is sent but not paid: the integral
		// stays 0.
		cz.findViewById(R.id.com_pay_button_but).performClick();
		Host.run(1000);
		assertTrue(PayTask.getLastOrderInfo().contains("total_fee=\"30.00\""));
		assertEquals("0", backend.store().userById(USER_ID).integral);

		// The next PayTask returns status 9000, and the app then shows its success toast.
		PayTask.setNextResultStatus("9000");
		cz.findViewById(R.id.com_pay_button_but).performClick();
		Host.run(1000);
		// The regex keeps only the out_trade_no value: order info holding out_trade_no="A1" gives
		// A1, which is the trade confirmed.
		assertTrue(backend.platformPaid(PayTask.getLastOrderInfo().replaceFirst(".*out_trade_no=\"([^\"]*)\".*", "$1")));
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		// The integral ends 3 above the 30.00 total_fee.
		assertEquals("33", backend.store().userById(USER_ID).integral);
		ProfileTest.back(cz);
		// The card-coin log must now list the recharge line.
		assertTrue(Host.visibleTexts(open(R.id.account_oper_list, "卡币明细")).contains("红卡币充值"));
	}

	@Test
	public void mallBalanceRechargeAsksForAReferrerFirst() throws Exception {
		// Setting is_need_tuijian to 1 in site_info makes the mall recharge ask for a referrer
		// first.
		backend.store().object("site_info").put("is_need_tuijian", "1");
		User referrer = backend.store().addUser("13900000003", "推荐人甲", PASS, "");
		open(R.id.account_oper_list, "商城余额充值");
		// The referrer prompt is an alert dialog, not an activity, so it is read through
		// ShadowAlertDialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.user_name_edit)).setText(referrer.tuiJianMa);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Follows from the account tab, since the recharge screen starts over it once the dialog
		// is confirmed.
		Activity cz = Host.follow(account, 2000, 10000);
		assertEquals(FenHongMoneyCzActivity.class, cz.getClass());
		// Entering the referrer's tuiJianMa must store their id as the user's referrerId.
		assertEquals(referrer.id, backend.store().userById(USER_ID).referrerId);

		assertTrue(backend.platformPaid(weChatPay(cz, true)));
		Activity log = Host.follow(cz, 2000, 10000);
		assertEquals(FenHongMoneyAccountActivity.class, log.getClass());
		assertShows(Host.visibleTexts(log), Arrays.asList("商城余额充值", "200"));
		// The 200 goes to shareYue, not to money.
		assertEquals("200", backend.store().userById(USER_ID).shareYue);
		// the gift is card-coins, with its line in their log
		assertEquals("10", backend.store().userById(USER_ID).integral);
		assertEquals("商城余额充值赠送", backend.store().userById(USER_ID).integralLog.get(0).get("oper_desc"));
	}
}
