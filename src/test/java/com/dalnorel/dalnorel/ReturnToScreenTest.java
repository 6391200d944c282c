/*
 * Logging in from the account tab must resume the tab host and refresh both the account and cart
 * tabs with the new user's data. The test seeds a cart item and points before startup, then checks
 * each tab before and after login.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;

import com.dalnorel.app.R;
import com.dalnorel.testing.Host;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The host pauses the screen under a new one and resumes it when that one finishes (a result handed
 * back to a tab: ShopsTest's city choice).
 */
public class ReturnToScreenTest extends TabTestBase {

	@Test
	public void loginFromTheAccountTabRefreshesTheAccountAndCartTabs() throws Exception {
		// Seeds two of goods 1, option 11, in the user's cart, and a points value that the account
		// tab must show after login.
		backend.store().addToCart(USER_ID, "1", "11", "", 2);
		backend.store().userById(USER_ID).integral = "128.5";
		TabActivity main = startApp();
		openTab(main, R.id.tab_cart, "user_cart");
		// Before login, the cart tab only prompts to log in.
		assertShows(Host.visibleTexts(main), Arrays.asList("您还没有登录，登录后可查看购物车"));
		Activity account = openTab(main, R.id.tab_account, "user_account");

		account.findViewById(R.id.account_user_login).performClick();
		Activity login = Host.follow(main, 1000, 10000);
		assertEquals(UserLoginActivity.class, login.getClass());
		// logIn returns the screen shown once login finishes, which must be the tab host itself.
		assertSame(main, LoginTest.logIn(login, PHONE, PASS));
		assertTrue(login.isDestroyed());
		List<String> texts = Host.visibleTexts(main);
		// The login prompt must be gone from the account tab after login.
		assertFalse(texts.contains("登录/注册"));
		assertShows(texts, Arrays.asList(backend.store().userById(USER_ID).name, "128.5", "DN1000"));
		Host.screenshot(main, "R1_account_after_login");

		openTab(main, R.id.tab_cart, "user_cart");
		texts = Host.visibleTexts(main);
		assertFalse(texts.contains("您还没有登录，登录后可查看购物车"));
		assertShows(texts, Arrays.asList("新郑红枣", "x2", "结算"));
		Host.screenshot(main, "R1_cart_after_login");
	}
}
