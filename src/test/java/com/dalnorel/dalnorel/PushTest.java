/*
 * Sends JPush notifications and messages through PushDelivery and checks where the app goes when
 * one is opened. The tap helper sends a notification whose extras JSON carries message_type and
 * target_id, then opens it. The tests map types to screens: goods, web page, dividend centre or
 * shop, or a dialog when logged out. A stopped app is launched through its welcome screen. Custom
 * messages are forwarded as local broadcasts, and opened notifications are logged and reported.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalnorel.app.AppWelcome;
import com.dalnorel.app.R;
import com.dalnorel.testing.Host;

import cn.jpush.android.service.PushDelivery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** J1, S6, J3: a tapped push notification opens its target, in the running app or once the app is launched; J2 a custom message. */
public class PushTest extends TabTestBase {

	/** A notification with this text and target arrives and the user taps it; returns its id. */
	int tap(String text, int type, String target) throws Exception {
		// Lets the receiver handle the delivery before the notification is opened, then lets the
		// opened notification act.
		int id = PushDelivery.send(app, text, "{\"message_type\":\"" + type + "\",\"target_id\":\"" + target + "\"}");
		Host.run(300);
		PushDelivery.open(app, id);
		Host.run(300);
		return id;
	}

	@Test
	public void tappedNotificationOpensTheGoodsItNames() throws Exception {
		TabActivity main = startApp();
		// Type 2 with target 1 opens goods 1.
		tap("红枣上新", 2, "1");
		Activity info = Host.follow(main, 2000, 20000);
		assertEquals(GoodsInfoActivity.class, info.getClass());
		assertShows(Host.visibleTexts(info), Arrays.asList("新郑红枣"));
	}

	@Test
	public void eachTypeOpensItsPageOrShowsTheTextInADialog() throws Exception {
		saveLoginOfEarlierRun();
		TabActivity main = startApp();
		// Type 4 treats the target as a URL and loads it in AdActivity.
		tap("活动页", 4, "http://www.shop.example/mobile/h5.php");
		Activity web = Host.follow(main, 1000, 10000);
		assertEquals(AdActivity.class, web.getClass());
		assertEquals("http://www.shop.example/mobile/h5.php", WebSearchScanTest.loaded(web));
		web.finish();
		// Logged in, type 5 opens the dividend centre.
		tap("分红到账", 5, "");
		assertEquals(FenHongCenterActivity.class, Host.follow(web, 1000, 10000).getClass());

		app.userLogout();
		// Once logged out, types 0, 3 and 5 show the notification text in a dialog instead.
		for (int type : new int[] { 0, 3, 5 }) {
			tap("通知" + type, type, "");
			assertEquals("通知" + type, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
	}

	@Test
	public void notificationToAStoppedAppLaunchesItAndTheHomeTabOpensTheShop() throws Exception {
		// only the push service's own process runs, not the app's
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
				new ActivityManager.RunningAppProcessInfo("com.dalnorel.app:remote", 2, new String[] { "com.dalnorel.app" })));
		// Type 1 with target 1 names shop 1.
		tap("新店开业", 1, "1");
		Intent launch = shadowOf(app).getNextStartedActivity();
		// and from the list that grows with it (see Host.nextStarted)
		ReflectionHelpers.callInstanceMethod(shadowOf(InstrumentationRegistry.getInstrumentation()),
				"getNextStartedActivityForResult");
		assertEquals(AppWelcome.class.getName(), launch.getComponent().getClassName());

		Activity screen = Host.launch(launch);
		// Follows screens one by one, for at most 30 seconds, until the welcome flow reaches the
		// shop's screen.
		for (int t = 0; t < 30000 && !(screen instanceof ComInfoActivity); t += 2000) {
			screen = Host.follow(screen, 2000, 30000);
		}
		assertEquals(ComInfoActivity.class, screen.getClass());
		assertShows(Host.visibleTexts(screen), Arrays.asList("老城烩面馆"));
	}

	@Test
	public void customMessageReachesTheShopsTabAsALocalBroadcast() throws Exception {
		List<Intent> forwarded = new ArrayList<Intent>();
		// The receiver is registered before the message is sent, so it catches the forwarded
		// broadcast.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				forwarded.add(intent);
			}
		}, new IntentFilter(HomeActivity.MESSAGE_RECEIVED_ACTION));
		openTab(startApp(), R.id.tab_com, "com_list");
		PushDelivery.sendMessage(app, "今晚八点秒杀", "{\"target_id\":\"1\"}");
		Host.run(300);
		assertEquals(1, forwarded.size());
		assertEquals(Arrays.asList("今晚八点秒杀", "{\"target_id\":\"1\"}"),
				Arrays.asList(forwarded.get(0).getStringExtra("message"), forwarded.get(0).getStringExtra("extras")));
	}

	@Test
	public void openedNotificationIsLoggedAndReportedToThePushService() throws Exception {
		int id = PushDelivery.send(app, "你好", "{}");
		Host.run(300);
		assertFalse(PushDelivery.reportedOpened(id));
		PushDelivery.open(app, id);
		Host.run(300);
		assertTrue(PushDelivery.reportedOpened(id));
		int logged = 0;
		// Counts only log lines with exactly this notification id. Two are expected, one per
		// receiver.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPush")) {
			logged += item.msg.equals("[MyReceiver] 接收到推送下来的通知的ID: " + id) ? 1 : 0;
		}
		assertEquals("both receivers log it", 2, logged);
	}
}
