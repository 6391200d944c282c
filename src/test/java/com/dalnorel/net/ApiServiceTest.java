/*
 * Calls ApiService directly, without screens, against a local backend server started on port 80
 * before each test and stopped after it. The tests cover filling AppContext with site and home
 * data, the false results when the server is down, registering with the SMS code the server
 * recorded and then logging in, and how an expired token reaches the caller: as an error user of
 * type -2 from auto-login and as LoginTimeOutException from an account call.
 */
package com.dalnorel.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.model.StatusMessage;
import com.dalnorel.model.User;
import com.dalnorel.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The non-UI layers against the backend stand-in: site and home data, the account flow, timeouts. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
	private BackendServer backend;
	private AppContext app;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh server, which tearDown stops again.
		backend = new BackendServer(80).start();
		// The Robolectric application is cast to AppContext, which the loads fill.
		app = (AppContext) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void appAndHomeDataFillTheApp() {
		assertTrue(ApiService.setAppData(app));
		assertEquals("达诺商城", app.getSiteInfo().getSiteName());
		assertFalse(app.getComCates().isEmpty());
		assertFalse(app.getGoodsCates().isEmpty());

		assertTrue(ApiService.setHomeData(app));
		assertFalse(app.getIndexAdList1().isEmpty());
		assertFalse(app.getIndexComList().isEmpty());
		assertFalse(app.getIndexGoodsList().isEmpty());
	}

	@Test
	public void loadsFailWhenTheBackendIsDown() {
		// With the server stopped, both loads must return false rather than throw.
		backend.stop();
		assertFalse(ApiService.setAppData(app));
		assertFalse(ApiService.setHomeData(app));
	}

	@Test
	public void registerLoginAndAutoLoginGiveTheSameUser() throws Exception {
		StatusMessage sms = ApiService.sendUserRegisterSms(app, "13800138000");
		assertTrue(sms.getMessage(), sms.isStatus());
		// The code comes from the server's record of the SMS sent to that number.
		String code = backend.lastSmsCode("13800138000");
		StatusMessage reg = ApiService.userRegister(app, "13800138000", "secret1", "小明", code, "");
		assertTrue(reg.getMessage(), reg.isStatus());

		User user = ApiService.userLogin(app, "13800138000", "secret1");
		assertEquals("小明", user.getUserName());
		// Auto-login with the id, login name and token from the login must give back the same
		// user.
		User again = ApiService.userAutoLogin(app, user.getUserId(), user.getLoginName(), user.getUserToken());
		assertFalse(again.isError());
		assertEquals(user.getUserId(), again.getUserId());
		assertEquals("小明", again.getUserName());
	}

	@Test
	public void wrongCodeAndWrongPasswordAnswerTheServersMessage() throws Exception {
		ApiService.sendUserRegisterSms(app, "13900139000");
		String code = backend.lastSmsCode("13900139000");
		// Picks a code that surely differs from the real one.
		String wrong = code.equals("000000") ? "111111" : "000000";
		StatusMessage reg = ApiService.userRegister(app, "13900139000", "secret2", "小红", wrong, "");
		assertFalse(reg.isStatus());
		assertTrue(reg.getMessage().length() > 0);

		// Registers with the right code, so the wrong password is the only fault in the login.
		ApiService.userRegister(app, "13900139000", "secret2", "小红", code, "");
		try {
			ApiService.userLogin(app, "13900139000", "nope");
			fail("a wrong password logs in");
		} catch (Exception e) {
			assertTrue(e.getMessage().length() > 0);
		}
	}

	@Test
	public void expiredTokenReachesTheCallerAsLoginTimeOut() throws Exception {
		ApiService.sendUserRegisterSms(app, "13700137000");
		ApiService.userRegister(app, "13700137000", "secret3", "小刚",
				backend.lastSmsCode("13700137000"), "");
		User user = ApiService.userLogin(app, "13700137000", "secret3");
		// Expires the token on the server only; the client still holds it.
		backend.expireToken(user.getUserId());

		User auto = ApiService.userAutoLogin(app, user.getUserId(), user.getLoginName(), user.getUserToken());
		assertTrue(auto.isError());
		// Auto-login reports the expired token through the user's error fields rather than by
		// throwing.
		assertEquals(-2, auto.getErrorType());
		try {
			// An account call with the same token must throw LoginTimeOutException instead.
			ApiService.getUserMoneyLog(app, user.getUserId(), user.getUserToken(), 1, 1);
			fail("an expired token was accepted");
		} catch (LoginTimeOutException e) {
			assertNotNull(e.getMessage());
		}
	}
}
