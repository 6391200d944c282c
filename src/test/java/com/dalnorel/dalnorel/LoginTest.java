/*
 * Tests sign-in flows started from the account tab: login by name or phone, remembered password,
 * WeChat login, registration with a referral code, two-step password reset, and logout from two
 * screens. The helpers chain together: openLogin, type and click. Because click follows the app to
 * whatever screen it ends on, each assert on the returned Activity checks where a flow landed: the
 * same login instance on failure, the shell on success. Results are checked in the app's login
 * state and user preferences, and in the backend store. GoodsListTest reuses the static logIn.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.net.ApiService;
import com.dalnorel.stubs.backend.BackendStore.User;
import com.dalnorel.testing.Host;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** U1–U5: login by name or phone, WeChat login, register, password reset and logout, from the account tab. */
public class LoginTest extends TabTestBase {

	/** Taps the account tab's 登录 and follows to the login screen. */
	static Activity openLogin(TabActivity main) throws Exception {
		openTab(main, R.id.tab_account, "user_account").findViewById(R.id.account_user_login).performClick();
		// Followed from the shell, because the login screen is started from inside the account
		// tab.
		Activity login = Host.follow(main, 1000, 10000);
		assertEquals(UserLoginActivity.class, login.getClass());
		return login;
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Clicks the view and follows the app to the screen it ends on. */
	static Activity click(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		return Host.follow(screen, 1000, 20000);
	}

	static Activity logIn(Activity login, String name, String pass) throws Exception {
		type(login, R.id.username_edit, name);
		type(login, R.id.password_edit, pass);
		return click(login, R.id.login_but);
	}

	@Test
	public void nameAndRememberedPasswordLogIn() throws Exception {
		TabActivity main = startApp();
		Activity login = openLogin(main);
		((CheckBox) login.findViewById(R.id.remeber_pass_box)).setChecked(true);

		assertSame(main, logIn(login, backend.store().userById(USER_ID).name, PASS));
		assertTrue(app.isUserLogin());
		assertShows(Host.visibleTexts(main), Arrays.asList(backend.store().userById(USER_ID).name));
		// The password is stored under "userPass" in the user preferences.
		assertEquals(PASS, app.getUserSp().getString("userPass", ""));
		app.userLogout();
		// After logout the reopened login screen is prefilled with the remembered password.
		assertEquals(PASS, GoodsInfoTest.text(openLogin(main), R.id.password_edit));
	}

	@Test
	public void wrongPasswordAnswersTheServersMessageAndAnEmptyFieldTheScreens() throws Exception {
		Activity login = openLogin(startApp());

		// An empty password is refused by the screen's own check; a wrong one gets the server's
		// message. Both keep the same login instance.
		assertSame(login, logIn(login, PHONE, ""));
		assertEquals("请输入用户名/密码", ShadowToast.getTextOfLatestToast());
		assertSame(login, logIn(login, PHONE, "654321"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isUserLogin());
	}

	/** Taps 微信登录 on a login screen opened from the account tab; WeChat and its sign-in server answer over TLS. */
	static Activity weChatLogin(TabActivity main) throws Exception {
		Activity login = openLogin(main);
		login.findViewById(R.id.wx_login_button).performClick();
		// Longer waits cover the round trips to WeChat and the sign-in server.
		return Host.follow(login, 5000, 30000);
	}

	@Test
	public void weChatLoginMakesAnAccountOnFirstUseOnly() throws Exception {
		TabActivity main = startApp();
		// The user count is read before any WeChat login so new accounts can be counted.
		int users = backend.store().users().size();

		assertSame(main, weChatLogin(main));
		assertTrue(WXAPIFactory.getLastReq() instanceof SendAuth.Req);
		assertTrue(app.isUserLogin());
		// The first WeChat login creates a user tied to the device's open id and logs in as that
		// user.
		User wx = backend.store().userByWxOpenId(WXAPIFactory.DEVICE_OPENID);
		assertEquals(wx.id, app.getUserId_2());
		assertEquals(users + 1, backend.store().users().size());
		assertShows(Host.visibleTexts(main), Arrays.asList("微信小禾"));

		app.userLogout();
		assertSame(main, weChatLogin(main));
		// A second login finds the same user and creates no new one.
		assertEquals(wx.id, app.getUserId_2());
		assertEquals(users + 1, backend.store().users().size());

		app.userLogout();
		// With the sign-in server stopped, WeChat login fails, stays on the login screen and
		// leaves the app logged out.
		wxSignIn.stop();
		assertEquals(UserLoginActivity.class, weChatLogin(main).getClass());
		assertFalse(app.isUserLogin());
	}

	@Test
	public void registerWithAReferralCodeSetsTheReferrer() throws Exception {
		Activity register = click(openLogin(startApp()), R.id.register_but);
		assertEquals(UserRegisterActivity.class, register.getClass());
		String phone = "13900000001";
		// The seeded user's phone is already registered, so the send is refused and no countdown
		// starts; the button keeps its label.
		type(register, R.id.register_phone_edit, PHONE);
		click(register, R.id.register_send_sms);
		assertEquals("获取验证码", GoodsInfoTest.text(register, R.id.register_send_sms));
		type(register, R.id.register_phone_edit, phone);
		click(register, R.id.register_send_sms);
		// The code the backend last sent to the new phone is the valid one.
		type(register, R.id.register_check_code_edit, backend.lastSmsCode(phone));
		type(register, R.id.register_nc_edit, "新用户");
		type(register, R.id.register_password_edit, "abcdef");
		// "DN1000" is the seeded user's referral code, as the referrer check below confirms.
		type(register, R.id.register_tjm_edit, "DN1000");

		// A successful registration returns to the login screen.
		assertEquals(UserLoginActivity.class, click(register, R.id.submit_register).getClass());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(USER_ID, backend.store().userByPhone(phone).referrerId);
	}

	/** Resets the password of PHONE up to step one's next button, with this code. */
	Activity resetStepOne(Activity login, String code) throws Exception {
		Activity step1 = click(login, R.id.reset_pass_button);
		assertEquals(ResetPass1Activity.class, step1.getClass());
		// An unregistered phone gets no code, so the button keeps its label.
		type(step1, R.id.register_phone_edit, "13900000009");
		click(step1, R.id.reset_pass_sms);
		assertEquals("获取验证码", GoodsInfoTest.text(step1, R.id.reset_pass_sms));
		type(step1, R.id.register_phone_edit, PHONE);
		click(step1, R.id.reset_pass_sms);
		// null means use the real code that was last sent; any other string is typed as given.
		type(step1, R.id.reset_pass_sms_edit, code == null ? backend.lastSmsCode(PHONE) : code);
		return click(step1, R.id.reset_pass_next);
	}

	@Test
	public void passwordResetInTwoStepsThenLogsIn() throws Exception {
		TabActivity main = startApp();
		Activity login = openLogin(main);
		Activity step2 = resetStepOne(login, null);
		assertEquals(ResetPass2Activity.class, step2.getClass());
		type(step2, R.id.reset_pass_edit, "newpass1");
		type(step2, R.id.reset_pass_confirm_edit, "newpass1");

		// Submitting step two returns to the same login instance, which can log in with the new
		// password.
		assertSame(login, click(step2, R.id.submit_reset_pass));
		assertEquals("newpass1", backend.store().userByPhone(PHONE).pass);
		assertSame(main, logIn(login, PHONE, "newpass1"));
		assertTrue(app.isUserLogin());
	}

	@Test
	public void aWrongSmsCodeStopsTheResetAtStepOne() throws Exception {
		// A wrong code leaves the app on step one, so the returned screen is step one itself.
		Activity step1 = resetStepOne(openLogin(startApp()), "000000x");

		assertEquals(ResetPass1Activity.class, step1.getClass());
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// The stored password is unchanged.
		assertEquals(PASS, backend.store().userByPhone(PHONE).pass);
	}

	@Test
	public void logoutFromSettingsAndFromUserInfo() throws Exception {
		// Logging in through the API before startApp starts the app already logged in.
		app.saveUserInfo(ApiService.userLogin(app, PHONE, PASS));
		TabActivity main = startApp();
		Activity account = openTab(main, R.id.tab_account, "user_account");

		Activity settings = click(account, R.id.setting_button);
		assertEquals(SettingActivity.class, settings.getClass());
		assertSame(main, click(settings, R.id.user_logout_but));
		assertShows(Host.visibleTexts(main), Arrays.asList("登录/注册"));
		// "x" as the default tells a missing key apart from the empty token that logout writes.
		assertEquals("", app.getUserSp().getString("userToken", "x"));

		logIn(openLogin(main), PHONE, PASS);
		// After logging in again, the account tab's logo opens the user info screen, which has a
		// second logout button.
		Activity info = click(account, R.id.login_after_logo);
		assertEquals(UserInfoActivity.class, info.getClass());
		assertSame(main, click(info, R.id.user_logout_but));
		assertFalse(app.isUserLogin());
		assertShows(Host.visibleTexts(main), Arrays.asList("登录/注册"));
		assertEquals("", app.getUserSp().getString("userToken", "x"));
	}
}
