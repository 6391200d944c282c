/*
 * Tests the community feed and post screens against the backend's "shequ" rows. The static helpers
 * open the feed tab, find an on-screen row by its text and open a post. shareToChat shares to a
 * WeChat chat, then waits until the backend has counted the share on post 3. The tests cover retry
 * after a failed load, refresh, paging to the end, likes, links to goods and shops, and comments
 * that need login.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.net.ApiService;
import com.dalnorel.stubs.backend.BackendServer;
import com.dalnorel.stubs.backend.BackendStore;
import com.dalnorel.testing.Host;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Q1–Q7: the community tab's feed and a post's screen: paging, likes, shares, links, comments. */
public class SheQuTest extends TabTestBase {

	static Activity openFeed(TabActivity main) throws Exception {
		// The community feed is opened through the tab_goods button, under the goods_list tag.
		Activity shequ = openTab(main, R.id.tab_goods, "goods_list");
		assertEquals(SheQuActivity.class, shequ.getClass());
		return shequ;
	}

	static ListView list(Activity shequ) {
		return (ListView) shequ.findViewById(R.id.content_view);
	}

	/** The feed's row on screen that shows this post text. */
	static View row(Activity shequ, String content) {
		// Searches only the rows currently laid out on screen. If none matches, fail throws, so
		// the null return is never reached.
		ListView list = list(shequ);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (textsIn(list.getChildAt(i)).contains(content)) {
				return list.getChildAt(i);
			}
		}
		fail(content + " not shown in " + textsIn(list));
		return null;
	}

	Map<String, Object> post(String id) {
		return backend.store().find("shequ", "news_id", id);
	}

	/** Shares to a WeChat chat with the share button; returns the link sent, once the share of post 3 is counted. */
	String shareToChat(Activity screen, View shareButton) throws Exception {
		SendMessageToWX.Req req = GoodsInfoTest.share(screen, shareButton, R.id.login_by_weixin);
		// Waits until post 3's share_count reads "2", so callers can check the count right after.
		MainTabsTest.runUntil(() -> "2".equals(BackendStore.str(post("3"), "share_count")));
		return ((WXWebpageObject) req.message.mediaObject).webpageUrl;
	}

	@Test
	public void feedRetriesRefreshesAndLoadsTheSecondPage() throws Exception {
		TabActivity main = startApp();
		// The backend is stopped before the feed opens, so the first load fails and shows the
		// retry view.
		backend.stop();
		Activity shequ = openFeed(main);
		assertEquals(View.VISIBLE, shequ.findViewById(R.id.load_error_click_view).getVisibility());

		backend = new BackendServer(80).start();
		shequ.findViewById(R.id.load_error_click_view).performClick();
		Host.run(2000);
		ListView list = list(shequ);
		// A successful load shows the first 20 posts.
		assertEquals(20, list.getAdapter().getCount());
		// Changes post 3's text in the store, so only a real refresh shows the new text.
		post("3").put("news_content", "郑州有什么好玩的地方？");
		MainTabsTest.drag(shequ.findViewById(R.id.vhd_refresh_view));
		MainTabsTest.runUntil(() -> textsIn(list).contains("郑州有什么好玩的地方？"));
		row(shequ, "郑州有什么好玩的地方？");

		// Scrolling to the last row loads the next page. Afterwards the row count without footers
		// equals the number of posts in the store.
		list.setSelection(19);
		Host.run(2000);
		list.setSelection(list.getAdapter().getCount() - 1);
		Host.run(500);
		assertEquals(backend.store().list("shequ").size(), list.getAdapter().getCount() - list.getFooterViewsCount());
		row(shequ, "大家好，我是新来的。");
		// Scrolling to the end once more, with no pages left, shows "没有更多了" and no loading text.
		list.setSelection(list.getAdapter().getCount() - 1);
		Host.run(500);
		assertTrue(textsIn(list).contains("没有更多了"));
		assertFalse(textsIn(list).contains("正在加载..."));
	}

	@Test
	public void aSecondLikeAnswersAlreadyLiked() throws Exception {
		// Logs in through the API and saves the user directly, without the login screen.
		app.saveUserInfo(ApiService.userLogin(app, PHONE, PASS));
		Activity shequ = openFeed(startApp());
		View row = row(shequ, "郑州有什么好玩的KTV？");

		row.findViewById(R.id.shequ_oper1).performClick();
		Host.run(1000);
		assertEquals("1", ((TextView) row.findViewById(R.id.shequ_number1)).getText().toString());
		assertEquals(Arrays.asList(USER_ID), post("3").get("dianzan_users"));
		// A second like from the same user is refused with a toast, and the count stays 1.
		row.findViewById(R.id.shequ_oper1).performClick();
		Host.run(1000);
		assertEquals("您已点过赞", ShadowToast.getTextOfLatestToast());
		assertEquals("1", ((TextView) row.findViewById(R.id.shequ_number1)).getText().toString());
	}

	@Test
	public void shareFromTheFeedSendsTheLinkAndCountsIt() throws Exception {
		TabActivity main = startApp();
		View share = row(openFeed(main), "郑州有什么好玩的KTV？").findViewById(R.id.shequ_oper3);

		assertEquals("http://www.sample-shop.example/mobile/sq_news.php?id=3", shareToChat(main, share));
		assertEquals("2", BackendStore.str(post("3"), "share_count"));
	}

	@Test
	public void goodsAndShopLinksOpenThem() throws Exception {
		TabActivity main = startApp();
		Activity shequ = openFeed(main);

		row(shequ, "新郑红枣收到了，个头很大。").findViewById(R.id.ext_view).performClick();
		Activity goods = Host.follow(main, 2000, 20000);
		assertEquals(GoodsInfoActivity.class, goods.getClass());
		assertShows(Host.visibleTexts(goods), Arrays.asList("新郑红枣"));
		goods.finish();
		Host.follow(goods, 500, 5000);

		row(shequ, "老城烩面馆的烩面真不错，推荐大家去尝尝！").findViewById(R.id.ext_view).performClick();
		// The shop link's start is checked only as an intent, with comId 1, and is not followed.
		Intent shop = Host.nextStarted(main);
		assertEquals(ComInfoActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("comId"));
	}

	/** Taps the post in the feed and follows to its screen. */
	static Activity openPost(TabActivity main, String content) throws Exception {
		GoodsInfoTest.tap(openFeed(main), R.id.content_view, content);
		Activity info = Host.follow(main, 2000, 20000);
		assertEquals(SheQuInfoActivity.class, info.getClass());
		return info;
	}

	@Test
	public void postShowsItsTextAndComments() throws Exception {
		Activity info = openPost(startApp(), "老城烩面馆的烩面真不错，推荐大家去尝尝！");

		List<String> texts = Host.visibleTexts(info);
		assertShows(texts, Arrays.asList("老城烩面馆的烩面真不错，推荐大家去尝尝！", "下次一起去",
				backend.store().userById(USER_ID).name, "2024-06-01 08:00"));
	}

	@Test
	public void commentAsksToLogInThenShows() throws Exception {
		Activity info = openPost(startApp(), "郑州有什么好玩的KTV？");
		((TextView) info.findViewById(R.id.room_send_message_edit)).setText("二七广场附近有一家");

		// Sending while logged out opens the login screen, and after login the app returns to the
		// post. The second send then posts the comment.
		info.findViewById(R.id.room_send_button).performClick();
		Activity login = Host.follow(info, 1000, 10000);
		assertEquals(UserLoginActivity.class, login.getClass());
		assertEquals(info, LoginTest.logIn(login, PHONE, PASS));
		info.findViewById(R.id.room_send_button).performClick();
		Host.follow(info, 2000, 20000);

		assertShows(textsIn(info.findViewById(R.id.vsh_info_comment_list)), Arrays.asList("二七广场附近有一家"));
		assertEquals("二七广场附近有一家", BackendStore.str(((List<Map<String, Object>>) post("3").get("comments")).get(0), "content"));
	}

	@Test
	public void shareFromThePostSendsItsLinkAndCountsIt() throws Exception {
		Activity info = openPost(startApp(), "郑州有什么好玩的KTV？");

		assertEquals("http://www.shop.example/mobile/sq_news.php?id=3", shareToChat(info, info.findViewById(R.id.share_but)));
		assertEquals("2", BackendStore.str(post("3"), "share_count"));
	}
}
