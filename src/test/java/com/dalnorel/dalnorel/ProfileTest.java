/*
 * Covers the account tab and the profile screens reached from it. account logs a user in through
 * the API, starts the app and opens the account tab, keeping both screens in fields. profile then
 * taps the avatar to reach the profile. Tests seed users and orders in the backend store, drive
 * each edit screen through the shared click and type helpers, and check both the shown texts and
 * what the store now holds. back and toast wrap the back press and the latest toast for the edit
 * flows.
 */
package com.dalnorel.dalnorel;

import static com.dalnorel.dalnorel.LoginTest.click;
import static com.dalnorel.dalnorel.LoginTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalnorel.app.R;
import com.dalnorel.net.ApiService;
import com.dalnorel.stubs.backend.BackendStore.Order;
import com.dalnorel.stubs.backend.BackendStore.OrderLine;
import com.dalnorel.stubs.backend.BackendStore.User;
import com.dalnorel.testing.Host;
import com.dalnorel.userview.UpdateBindPhoneActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** U6–U13, U31: the account centre after login, the profile and its edits, my QR code. */
public class ProfileTest extends TabTestBase {

	/**
	 * Set by account; logout, login and the avatar upload return to this tab host.
	 */
	TabActivity main;
	/**
	 * Set by account; the referrer test comes back to it to reopen the profile.
	 */
	Activity account;

	/** Logs the user in, starts the app and opens the account tab. */
	Activity account(String login) throws Exception {
		// The login result is saved into the app before startApp, so the app starts already logged
		// in as this user.
		app.saveUserInfo(ApiService.userLogin(app, login, PASS));
		main = startApp();
		account = openTab(main, R.id.tab_account, "user_account");
		return account;
	}

	Activity profile(String login) throws Exception {
		// Tapping the avatar on the account tab opens the profile.
		Activity info = click(account(login), R.id.login_after_logo);
		assertEquals(UserInfoActivity.class, info.getClass());
		return info;
	}

	/** Goes back from the screen to the one under it. */
	static Activity back(Activity screen) throws Exception {
		screen.onBackPressed();
		// Follows the app to whatever screen is under the one left, so callers can assert which
		// one that is.
		return Host.follow(screen, 1000, 10000);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void accountCentreShowsBalancesShareFiguresOrderBadgesAndTheAd() throws Exception {
		User me = backend.store().userById(USER_ID);
		me.money = "12.50";
		me.integral = "30";
		OrderLine line = new OrderLine();
		line.price = "29.9";
		line.num = 2;
		Order own = backend.store().addOrder(USER_ID, Collections.singletonList(line));
		// The friend's referrer is USER_ID, so the friend's orders count in this user's share
		// figures.
		User friend = backend.store().addUser("13900000002", "朋友", PASS, USER_ID);
		// Each order line is 2 × 29.9 = 59.80, so the friend's two orders make the expected total
		// of 119.60. The 5.98 figures are a tenth of one 59.80 order.
		backend.store().addOrder(friend.id, Collections.singletonList(line)).status = "paid";
		backend.store().addOrder(friend.id, Collections.singletonList(line));
		// This group-buy order gives the pt badge its count of 1; the one own unpaid order gives
		// order_item_num_1 its count of 1.
		backend.store().addPtOrder(USER_ID, line, "");

		Activity account = account(PHONE);
		assertShows(Host.visibleTexts(account), Arrays.asList("30.0", "DN1000", "￥12.5元，(到店消费)", "30.0红卡币，(卡币商城)"));
		List<String> figures = new ArrayList<String>();
		for (int id : new int[] { R.id.today_get_num, R.id.all_get_money, R.id.now_share_money, R.id.tuiguang_user_num,
				R.id.all_order_num, R.id.all_order_money, R.id.order_item_num_1, R.id.pt_order_item_num_1, R.id.account_my_yongjing }) {
			figures.add(GoodsInfoTest.text(account, id));
		}
		assertEquals(Arrays.asList("5.98", "5.98", "5.98", "1", "2", "119.60", "1", "1", "8.5"), figures);
		assertEquals(View.VISIBLE, account.findViewById(R.id.pt_order_item_num_1).getVisibility());
		assertEquals(View.VISIBLE, account.findViewById(R.id.order_item_num_1).getVisibility());
		assertEquals(View.GONE, account.findViewById(R.id.order_item_num_2).getVisibility());
		assertEquals(View.VISIBLE, account.findViewById(R.id.user_account_ad_view).getVisibility());
		account.findViewById(R.id.user_account_ad_close).performClick();
		// Closing the ad hides its view at once.
		assertEquals(View.GONE, account.findViewById(R.id.user_account_ad_view).getVisibility());

		// paid and recharged meanwhile: the tab shows it when it is shown again
		own.status = Order.PAID;
		me.money = "62.50";
		openTab(main, R.id.tab_home, "home");
		openTab(main, R.id.tab_account, "user_account");
		assertShows(Host.visibleTexts(account), Arrays.asList("￥62.5元，(到店消费)"));
		assertEquals(View.GONE, account.findViewById(R.id.order_item_num_1).getVisibility());
		assertEquals(View.VISIBLE, account.findViewById(R.id.order_item_num_2).getVisibility());
	}

	@Test
	public void profileShowsTheUserAndSetsAReferrerOnce() throws Exception {
		// The referrer has an empty referrer of its own.
		User referrer = backend.store().addUser("13900000003", "推荐人甲", PASS, "");
		Activity info = profile(PHONE);
		assertShows(Host.visibleTexts(info), Arrays.asList(USER_ID, "达诺用户", PHONE, "设置推荐人"));
		// This user already has a phone, so the bind-phone row takes no clicks.
		assertFalse(info.findViewById(R.id.user_info_bind_phone_layout).hasOnClickListeners());

		info.findViewById(R.id.user_info_tuijianren_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// the 推荐码 that the referrer's QR screen shows
		((EditText) dialog.findViewById(R.id.user_name_edit)).setText(referrer.id);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(2000);
		assertEquals("设置成功", toast());
		// The referrer's id is stored as the user's referrerId on the server.
		assertEquals(referrer.id, backend.store().userById(USER_ID).referrerId);

		back(info);
		// The profile is reopened from the account tab, so it reloads and shows the referrer's
		// name.
		info = click(account, R.id.login_after_logo);
		assertShows(Host.visibleTexts(info), Arrays.asList("推荐人甲"));
	}

	@Test
	public void avatarFromTheGalleryReachesTheStandInAndTheProfile() throws Exception {
		Activity upload = click(profile(PHONE), R.id.user_info_image_layout);
		assertEquals(UploadImageActivity.class, upload.getClass());
		upload.findViewById(R.id.xiangce_but).performClick();
		// The gallery button starts an ACTION_PICK intent, and its result is answered below.
		Intent pick = shadowOf(upload).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = new File(app.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picked);
		// A small 8×8 PNG is written to the cache directory so the picked image has real bytes to
		// upload.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// The upload ends back on the tab host, and it is given a longer limit than the other
		// steps.
		assertSame(main, Host.follow(upload, 2000, 20000));
		assertEquals("头像修改成功", toast());
		String image = backend.store().userById(USER_ID).image;
		// The store keeps the uploaded file under "/" + image, byte for byte the picked file.
		assertArrayEquals(Files.readAllBytes(picked.toPath()), backend.store().file("/" + image));
		// The logged-in user's image URL is the web host followed by the stored image path.
		assertEquals("http://wap.web-server.example/" + image, app.getLoginUser().getUserImageUrl());
	}

	@Test
	public void nicknameAndEmailChangeOnTheStandInAndAnEmptyFieldGetsTheScreensMessage() throws Exception {
		Activity info = profile(PHONE);
		Activity nick = click(info, R.id.user_info_nick_name_layout);
		// An empty nickname is rejected first, then a valid one is saved.
		type(nick, R.id.update_nichen_edit, "");
		click(nick, R.id.update_submit_but);
		assertEquals("用户昵称不能为空", toast());
		type(nick, R.id.update_nichen_edit, "新昵称");
		click(nick, R.id.update_submit_but);
		assertEquals("昵称修改成功", toast());
		// Back from the nickname screen returns to the same profile instance.
		assertSame(info, back(nick));

		Activity email = click(info, R.id.user_info_email_layout);
		type(email, R.id.update_email_edit, "");
		click(email, R.id.update_submit_but);
		assertEquals("请输入邮箱", toast());
		type(email, R.id.update_email_edit, "me@example.com");
		click(email, R.id.update_submit_but);
		assertEquals("邮箱修改成功", toast());
		back(email);
		// Going back shows the new nickname and email on the profile without reopening it.
		assertShows(Host.visibleTexts(info), Arrays.asList("新昵称", "me@example.com"));
		assertEquals("新昵称", backend.store().userById(USER_ID).name);
		assertEquals("me@example.com", backend.store().userById(USER_ID).email);
	}

	@Test
	public void passwordChangesOnlyWithTheRightOldOneThenLogsIn() throws Exception {
		Activity info = profile(PHONE);
		Activity pass = click(info, R.id.user_info_change_pass);
		// Submitting with all fields empty asks for the old password first.
		click(pass, R.id.update_submit_but);
		assertEquals("请输入原始密码", toast());
		// "000000" is taken to differ from PASS, so this old password is wrong.
		type(pass, R.id.oldpass_edit, "000000");
		type(pass, R.id.newpass_edit, "abc123");
		type(pass, R.id.newpass_corfirm, "abc123");
		click(pass, R.id.update_submit_but);
		assertEquals("原密码错误", toast());
		type(pass, R.id.oldpass_edit, PASS);
		// A correct change returns straight to the profile.
		assertSame(info, click(pass, R.id.update_submit_but));
		assertEquals("密码修改成功", toast());

		// Logging out returns to the tab host, and logging in again works only with the new
		// password.
		assertSame(main, click(info, R.id.user_logout_but));
		assertSame(main, LoginTest.logIn(LoginTest.openLogin(main), PHONE, "abc123"));
		assertTrue(app.isUserLogin());
	}

	@Test
	public void aUserWithoutPhoneBindsOneBySmsCode() throws Exception {
		// A user with no phone and an empty referrer; the profile below logs in by its name.
		backend.store().addUser("", "无手机用户", PASS, "");
		Activity info = profile("无手机用户");
		Activity bind = click(info, R.id.user_info_bind_phone_layout);
		assertEquals(UpdateBindPhoneActivity.class, bind.getClass());
		String phone = "13900000004";
		// Asking for a code for the existing account's phone sends nothing, so the button keeps
		// its label.
		type(bind, R.id.register_phone_edit, PHONE);
		click(bind, R.id.reset_pass_sms);
		assertEquals("获取验证码", GoodsInfoTest.text(bind, R.id.reset_pass_sms));
		type(bind, R.id.register_phone_edit, phone);
		click(bind, R.id.reset_pass_sms);
		assertEquals("验证码已发送", toast());
		// The code typed always differs from the last one sent: "111111" if that was "000000",
		// otherwise "000000".
		type(bind, R.id.reset_pass_sms_edit, "000000".equals(backend.lastSmsCode(phone)) ? "111111" : "000000");
		assertSame(bind, click(bind, R.id.bind_phone_button));
		assertEquals("服务器连接失败", toast());
		// A wrong code leaves the stored phone empty.
		assertEquals("", backend.store().userByLoginName("无手机用户").phone);
		type(bind, R.id.reset_pass_sms_edit, backend.lastSmsCode(phone));

		// The right code returns to the profile, and the new phone is stored and shown.
		assertSame(info, click(bind, R.id.bind_phone_button));
		assertEquals(phone, backend.store().userByLoginName("无手机用户").phone);
		assertShows(Host.visibleTexts(info), Arrays.asList(phone));
	}

	@Test
	public void myQrCodeShowsTheStandInsImageAndMyCode() throws Exception {
		Activity ewm = click(account(PHONE), R.id.user_account_ewm);
		assertEquals(MyEwmActivity.class, ewm.getClass());
		assertShows(Host.visibleTexts(ewm), Arrays.asList("达诺用户", USER_ID));
		// The QR image view must hold a drawable once the screen has loaded.
		assertNotNull(((ImageView) ewm.findViewById(R.id.ewm_image)).getDrawable());
	}
}
