/*
 * Tests of the account's notification, coupon and favourite screens, each launched straight by its
 * class with a login saved by an earlier run, checking the listed texts and, through the stub
 * backend's store, what closing or tapping a screen changed. Notices stay unread while their tab
 * is open and are all read once it has closed.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.dalnorel.app.R;
import com.dalnorel.testing.Host;
import com.dalnorel.userview.TzAccountTab1;
import com.dalnorel.userview.TzAccountTab2;
import com.dalnorel.userview.TzAccountTab3;
import com.dalnorel.userview.UserCollectTab1;
import com.dalnorel.userview.UserCollectTab2;
import com.dalnorel.userview.WjAccountTab1;
import com.dalnorel.userview.WjAccountTab2;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The account's notification, coupon and favourite tabs, opened directly as the host opens a declared screen. */
public class AccountTabsTest extends TabTestBase {

	/** Opens the screen and lets its load answer. */
	Activity open(Class<? extends Activity> screen) throws Exception {
		// Host.follow is given the launched screen and two time limits; what it returns is used as
		// the screen, which in the stale-login test is the login screen that took its place.
		return Host.follow(Host.launch(new Intent(app, screen)), 1000, 10000);
	}

	List<String> texts(Activity screen, int id) {
		return textsIn(screen.findViewById(id));
	}

	@Test
	public void unreadNotificationsLeftAreMarkedReadAndListedAsRead() throws Exception {
		saveLoginOfEarlierRun();
		Activity unread = open(TzAccountTab1.class);
		assertShows(texts(unread, R.id.notify_list1), Arrays.asList("订单已发货", "优惠券即将到期", "您购买的新郑红枣已发货，请注意查收。"));
		// The unread tab lists three notices and leaves out the registration notice, which is
		// already read.
		assertFalse(texts(unread, R.id.notify_list1).contains("注册成功"));

		unread.finish();
		Host.follow(unread, 1000, 10000);
		// Closing the unread tab is what marks its notices read: afterwards each of the user's
		// three notices has is_read "1" in the store.
		assertEquals(Arrays.asList("1", "1", "1"), seed("notifies", "uid", USER_ID, "is_read"));
		assertShows(texts(open(TzAccountTab2.class), R.id.notify_list2), Arrays.asList("订单已发货", "优惠券即将到期", "注册成功"));
		// With nothing unread left, the first tab shows its empty view.
		assertTrue(open(TzAccountTab1.class).findViewById(R.id.tz_tab1_empty).isShown());
		assertShows(texts(open(TzAccountTab3.class), R.id.notify_list3), Arrays.asList("端午节客服时间"));
	}

	@Test
	public void aSingleUnreadNotificationIsMarkedReadToo() throws Exception {
		saveLoginOfEarlierRun();
		// Notice 2 is marked read before opening, so only one unread notice is listed; closing
		// must still leave all three read.
		backend.store().find("notifies", "tzid", "2").put("is_read", "1");
		Activity unread = open(TzAccountTab1.class);
		assertShows(texts(unread, R.id.notify_list1), Arrays.asList("订单已发货"));
		unread.finish();
		Host.follow(unread, 1000, 10000);
		assertEquals(Arrays.asList("1", "1", "1"), seed("notifies", "uid", USER_ID, "is_read"));
	}

	@Test
	public void couponsToUseAndUsed() throws Exception {
		saveLoginOfEarlierRun();
		// Each coupon row flattens to name, time, count and state; the to-use tab holds the unpaid
		// and unused coupons, the used tab the used one.
		assertEquals(Arrays.asList("豫味双人餐 水席双人餐", "2024-06-04 08:00", "1份", "未付款", "豫味双人餐 烩面双人餐",
				"2024-06-01 12:00", "2份", "未使用"), texts(open(WjAccountTab1.class), R.id.yhj_list1));
		assertEquals(Arrays.asList("欢唱三小时 小包三小时", "2024-05-20 19:00", "1份", "已使用"),
				texts(open(WjAccountTab2.class), R.id.yhj_list2));
	}

	@Test
	public void favouriteShopsAndPromotionsOpenTheirPages() throws Exception {
		saveLoginOfEarlierRun();
		Activity shops = open(UserCollectTab1.class);
		assertEquals(Arrays.asList("星光KTV", "郑州市金水区经三路66号", "欢唱优惠 学生半价", "老城烩面馆", "郑州市金水区花园路100号",
				"三十年老字号烩面"), texts(shops, R.id.user_collect_list1));
		// Tapping a favourite shop opens ComInfoActivity with that shop's id in comId.
		ShopsTest.tapItem((AdapterView<?>) shops.findViewById(R.id.user_collect_list1), "老城烩面馆");
		Activity shop = Host.follow(shops, 2000, 10000);
		assertEquals(ComInfoActivity.class, shop.getClass());
		assertEquals("1", shop.getIntent().getStringExtra("comId"));

		Activity promotions = open(UserCollectTab2.class);
		assertShows(texts(promotions, R.id.user_collect_list2), Arrays.asList("欢唱三小时", "小包欢唱三小时券"));
		// Tapping a favourite promotion opens TGinfoActivity, which shows the promotion and its
		// shop.
		ShopsTest.tapItem((AdapterView<?>) promotions.findViewById(R.id.user_collect_list2), "欢唱三小时");
		Activity promotion = Host.follow(promotions, 2000, 10000);
		assertEquals(TGinfoActivity.class, promotion.getClass());
		assertShows(Host.visibleTexts(promotion), Arrays.asList("欢唱三小时", "星光KTV"));
	}

	@Test
	public void aStaleLoginOpensTheLoginScreen() throws Exception {
		saveLoginOfEarlierRun();
		// Expiring the backend's tokens makes the coupon load answer with a timeout, which opens
		// the login screen and shows the timeout toast.
		backend.expireTokens();
		assertEquals(UserLoginActivity.class, open(WjAccountTab1.class).getClass());
		assertEquals("登录超时，请重新登录..", ShadowToast.getTextOfLatestToast());
	}
}
