/*
 * Pays shops through the app against the stub backend and checks the balances, vouchers and order
 * records the backend keeps. Each test logs in through ApiService and saves the user first;
 * openPay then writes the balance and gold coins onto the backend's user and opens the payment
 * screen, type enters an amount and waits for the bill, and payBy picks a method and presses pay.
 * The tests cover balance payment followed by a comment, WeChat and Alipay, the other payment
 * form, and a direct API call that exceeds the balance.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.net.ApiService;
import com.dalnorel.stubs.backend.BackendStore.User;
import com.dalnorel.testing.Host;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** C9 paying a shop in store, C10 rating it after paying, C11 the other payment form. */
public class ComPayTest extends TabTestBase {

	/** Logged in with this balance and gold coins, from a shop's page to its payment screen. */
	Activity openPay(Activity info, String money, String vmoney) throws Exception {
		// Balances are written to the backend's user record before the click, so the payment
		// screen sees them when it opens.
		User u = backend.store().userById(USER_ID);
		u.money = money;
		u.vmoney = vmoney;
		info.findViewById(R.id.com_info_go_pay_button).performClick();
		return Host.follow(info, 1000, 10000);
	}

	/** Types the amount and lets the server work the bill out. */
	static void type(Activity pay, String amount) throws Exception {
		((TextView) pay.findViewById(R.id.com_pay_num_edit)).setText(amount);
		// The wait gives the bill request time to return before anything reads the screen.
		Host.run(1000);
	}

	/** Picks the way to pay and pays. */
	static void payBy(Activity pay, String way) throws Exception {
		ShopsTest.tapItem((AdapterView<?>) pay.findViewById(R.id.order_pay_list_view), way);
		pay.findViewById(R.id.com_pay_button_but).performClick();
	}

	List<Map<String, Object>> orders() {
		// Tests index this list by the order of their payments, e.g. get(1) for the second payment
		// made.
		return backend.store().list("com_orders");
	}

	@Test
	public void balancePaymentTakesTheBillThenTheCommentStandsInTheShopsComments() throws Exception {
		app.saveUserInfo(ApiService.userLogin(app, PHONE, PASS));
		Activity info = ComInfoTest.openShop(startApp(), "老城烩面馆");
		Activity pay = openPay(info, "100", "8");
		pay.findViewById(R.id.com_pay_button_but).performClick();
		// Pressing pay before typing an amount gets this toast.
		assertEquals("请先输入消费金额", ShadowToast.getTextOfLatestToast());

		type(pay, "100");
		// Bill for 100: 9.0折 gives 90.0, the 满50减5 voucher takes 5.0 and the 8 gold coins take
		// 8.0, leaving 77.0 to pay.
		assertShows(Host.visibleTexts(pay), Arrays.asList("商家折扣9.0折", "90.0", "满50减5元代金券", "5.0", "8.0", "77.0"));
		Host.screenshot(pay, "C9_pay");
		payBy(pay, "余额支付");
		Host.run(1000);
		User u = backend.store().userById(USER_ID);
		// Balance 100 less 77 is 23.00; all 8 gold coins are spent, voucher 1 is marked used and
		// the order is paid.
		assertEquals("23.00", u.money);
		assertEquals("0.00", u.vmoney);
		assertEquals("1", backend.store().find("vouchers", "djq_id", "1").get("used"));
		assertEquals("1", orders().get(0).get("paid"));

		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(done.isShowing());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the success dialog opens the rating screen.
		Activity comment = Host.follow(pay, 1000, 10000);
		assertEquals(UserComment.class, comment.getClass());
		((RatingBar) comment.findViewById(R.id.comment_grade_rating)).setRating(4);
		((TextView) comment.findViewById(R.id.comment_content)).setText("味道不错，会再来");
		// With radio_close chosen, the stored comment has is_open 1 and the shop page names its
		// author 匿名用户.
		comment.findViewById(R.id.radio_close).performClick();
		comment.findViewById(R.id.comment_submit_but).performClick();
		Host.run(1000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Submitting and confirming returns to the same shop page, whose comment list is read
		// next.
		assertEquals(info, Host.follow(comment, 2000, 10000));
		Map<String, Object> c = backend.store().find("comments", "comment_content", "味道不错，会再来");
		assertEquals("4", c.get("comment_grade"));
		assertEquals("1", c.get("is_open"));
		ShopsTest.tapItem((AdapterView<?>) info.findViewById(R.id.oper_list_grid_view), "评论列表");
		Host.run(100);
		List<String> texts = textsIn(info.findViewById(R.id.vsh_info_comment_list));
		// Index 0 is the author and index 2 the comment text, so one other text sits between them
		// in the first row.
		assertEquals(Arrays.asList("匿名用户", "味道不错，会再来"), Arrays.asList(texts.get(0), texts.get(2)));
	}

	@Test
	public void weChatAndAlipayLeaveTheOrderUnpaidUnlessPaid() throws Exception {
		app.saveUserInfo(ApiService.userLogin(app, PHONE, PASS));
		Activity pay = openPay(ComInfoTest.openShop(startApp(), "老城烩面馆"), "0", "0");
		type(pay, "50");
		payBy(pay, "微信支付");
		// With no WeChat response queued, follow stays on the payment screen, the toast says the
		// payment was cancelled, and the order is still stored, unpaid, with pay_way weixin.
		Activity wx = Host.follow(pay, 1000, 10000);
		assertEquals(pay, wx);
		assertEquals("您取消了支付", ShadowToast.getTextOfLatestToast());
		assertEquals("weixin", orders().get(0).get("pay_way"));
		assertEquals("0", orders().get(0).get("paid"));

		PayResp paid = new PayResp();
		paid.errCode = PayResp.ErrCode.ERR_OK;
		// Queuing an ERR_OK response makes the next WeChat payment succeed; pay is pressed without
		// payBy, so the method stays WeChat and the note lands on the second order.
		WXAPIFactory.queueResp(paid);
		((TextView) pay.findViewById(R.id.com_pay_desc_edit)).setText("靠窗座位");
		pay.findViewById(R.id.com_pay_button_but).performClick();
		Host.follow(pay, 1000, 10000);
		assertEquals("靠窗座位", orders().get(1).get("pay_desc"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Clearing the shadow's dialogs lets the null check below see only what the Alipay payment
		// produced: no success dialog and an unpaid alipay order.
		ShadowAlertDialog.reset();
		payBy(pay, "支付宝支付");
		Host.run(1000);
		assertEquals("alipay", orders().get(2).get("pay_way"));
		assertEquals("0", orders().get(2).get("paid"));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void otherPaymentTakesTheAmountAsTyped() throws Exception {
		app.saveUserInfo(ApiService.userLogin(app, PHONE, PASS));
		startApp();
		Intent intent = new Intent(app, ComInfoActivity.class).putExtra("comId", "1").putExtra("is_other_pay", true);
		Activity pay = openPay(Host.follow(Host.launch(intent), 2000, 10000), "150", "8");
		assertEquals(ComPayOtherActivity.class, pay.getClass());
		// The other form charges the typed 100 straight from the balance: 150 becomes 50.00, the
		// gold coins stay at 8, and target_num records 100.00.
		type(pay, "100");
		payBy(pay, "余额支付");
		Host.run(1000);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("50.00", backend.store().userById(USER_ID).money);
		assertEquals("8", backend.store().userById(USER_ID).vmoney);
		assertEquals("100.00", orders().get(0).get("target_num"));
		assertEquals("1", orders().get(0).get("is_other"));
	}

	@Test
	public void balancePaymentBeyondTheBalanceGetsTheServersMessage() throws Exception {
		app.saveUserInfo(ApiService.userLogin(app, PHONE, PASS));
		backend.store().userById(USER_ID).money = "10";
		try {
			// Called directly, so the server's refusal arrives as an exception carrying its
			// message; afterwards the balance is still 10 and no order exists.
			ApiService.comYuePay(app, "2", "30.0", "30.0", "", "0.0", "", "0.0", false, "30.0");
			fail("paid beyond the balance");
		} catch (Exception e) {
			assertEquals("余额不足，请选择其他支付方式", e.getMessage());
		}
		assertEquals("10", backend.store().userById(USER_ID).money);
		assertTrue(orders().isEmpty());
	}
}
