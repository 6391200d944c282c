/*
 * Tests of the silent login with a token saved by an earlier run: at start it logs the user in and
 * the account tab shows the name, while a timed-out token logs the user out and leaves the login
 * prompt. The third test starts MainActivity itself with its three flags set while the backend is
 * down, so the login stays pending, then lets the account tab retry against a timed-out token and
 * go to the login screen.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.content.Intent;

import com.dalnorel.app.R;
import com.dalnorel.net.ApiService;
import com.dalnorel.testing.Host;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** S4: a token saved by an earlier run logs the user in silently; a timed-out one logs the user out. */
public class AutoLoginTest extends TabTestBase {

	@Test
	public void savedTokenLogsTheUserInSilentlyAtStart() throws Exception {
		saveLoginOfEarlierRun();
		TabActivity main = startApp();

		assertTrue(app.isUserLogin());
		assertEquals(backend.store().userById(USER_ID).name, app.getLoginUser().getUserName());
		openTab(main, R.id.tab_account, "user_account");
		List<String> texts = Host.visibleTexts(main);
		assertShows(texts, Arrays.asList(backend.store().userById(USER_ID).name));
		assertFalse(texts.contains("登录/注册"));
	}

	@Test
	public void timedOutSavedTokenLogsTheUserOut() throws Exception {
		saveLoginOfEarlierRun();
		backend.expireToken(USER_ID);
		TabActivity main = startApp();

		assertFalse(app.isUserLogin());
		assertFalse(app.isUserAutoLogin());
		// A timed-out token is cleared to an empty string, not to null.
		assertEquals("", app.getUserToken());
		openTab(main, R.id.tab_account, "user_account");
		assertShows(Host.visibleTexts(main), Arrays.asList("登录/注册"));
	}

	@Test
	public void accountTabRetriesTheAutoLoginAndSendsATimedOutUserToLogIn() throws Exception {
		saveLoginOfEarlierRun();
		// App and home data are loaded first so MainActivity can be started with all three flags
		// true, as the splash would start it.
		assertTrue(ApiService.setAppData(app));
		assertTrue(ApiService.setHomeData(app));
		// no network when the home tab tries: the saved login stays pending
		backend.stop();
		Intent start = new Intent(app, MainActivity.class);
		start.putExtra("locationSuccess", true);
		start.putExtra("appDataSuccess", true);
		start.putExtra("homeDataSuccess", true);
		TabActivity main = (TabActivity) Host.launch(start);
		Host.run(1000);
		// With no network the auto-login is neither confirmed nor dropped; it stays pending.
		assertTrue(app.isUserAutoLogin());
		assertFalse(app.isUserLogin());

		backend.start();
		// The backend is back with this user's token expired, so the retry made by the account tab
		// gets a timeout.
		backend.expireToken(USER_ID);
		openTab(main, R.id.tab_account, "user_account");

		assertEquals("登录超时，请重新登录..", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isUserAutoLogin());
		Intent next = Host.nextStarted(main);
		assertNotNull(next);
		assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
