/*
 * Exercises user screens launched straight by intent rather than through the tabs, with a login
 * saved in preferences where a screen needs one. open launches an intent and follows to the screen
 * it settles on. openBaseEditor also starts the app first, so its auto-login has loaded the user
 * before the editor opens. Tests check toasts, shown texts and the store's user and order records
 * after edits, a gallery pick and a list expansion.
 */
package com.dalnorel.dalnorel;

import static com.dalnorel.dalnorel.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.stubs.backend.BackendStore.OrderLine;
import com.dalnorel.stubs.backend.BackendStore.User;
import com.dalnorel.testing.Host;
import com.dalnorel.userview.UpdateUserBaseActivity;
import com.dalnorel.userview.UpdateUserImageActivity;
import com.dalnorel.userview.UserHdActivity;
import com.dalnorel.userview.VMoneyExchangeTab1;
import com.dalnorel.userview.VMoneyExchangeTab2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The base-info and avatar editors, a user's public page, the old order list and the plain account screens. */
public class UserScreensTest extends TabTestBase {

	/**
	 * Returns the activity the launch settles on, which may differ from the one launched.
	 */
	Activity open(Intent intent) throws Exception {
		return Host.follow(Host.launch(intent), 1000, 10000);
	}

	/** The logged-in user's base-info editor, the start's auto-login having loaded the user. */
	Activity openBaseEditor() throws Exception {
		saveLoginOfEarlierRun();
		// Starting the app runs the auto-login that loads the saved user, so the editor opens
		// already filled.
		startApp();
		return open(new Intent(app, UpdateUserBaseActivity.class));
	}

	@Test
	public void baseInfoIsSavedAndShownOnThePublicPage() throws Exception {
		Activity edit = openBaseEditor();
		assertEquals("达诺用户", ((TextView) edit.findViewById(R.id.update_nichen_edit)).getText().toString());
		edit.findViewById(R.id.update_submit_but).performClick();
		// Submitting with no sex chosen is refused with a toast.
		assertEquals("请设置性别", ShadowToast.getTextOfLatestToast());

		type(edit, R.id.update_nichen_edit, "小达");
		type(edit, R.id.update_age_edit, "28");
		type(edit, R.id.update_desc_edit, "爱吃烩面");
		edit.findViewById(R.id.radio_female).performClick();
		edit.findViewById(R.id.update_submit_but).performClick();
		Host.run(1000);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小达", app.getLoginUser().getUserName());
		User u = backend.store().userById(USER_ID);
		// The female button is stored as sex "2"; the app's own login user takes the new nickname
		// too.
		assertEquals(Arrays.asList("小达", "28", "2", "爱吃烩面"), Arrays.asList(u.name, u.age, u.sex, u.content));

		Activity page = open(new Intent(app, UserContentActivity.class).putExtra("user_id", USER_ID));
		assertShows(Host.visibleTexts(page), Arrays.asList("小达", "28", "爱吃烩面"));
	}

	@Test
	public void aTakenNicknameIsRefusedAndAnUnknownUsersPageFails() throws Exception {
		// A second user already holds the nickname, so the edit must be refused and the stored
		// name kept.
		backend.store().addUser("13900000001", "老王", "123456", "");
		Activity edit = openBaseEditor();
		type(edit, R.id.update_nichen_edit, "老王");
		edit.findViewById(R.id.radio_male).performClick();
		edit.findViewById(R.id.update_submit_but).performClick();
		Host.run(1000);
		assertEquals("该昵称已被使用", ShadowToast.getTextOfLatestToast());
		assertEquals("达诺用户", backend.store().userById(USER_ID).name);

		// No user has id 999, so the page's load fails with a toast.
		open(new Intent(app, UserContentActivity.class).putExtra("user_id", "999"));
		assertEquals("数据加载失败，请重试..", ShadowToast.getTextOfLatestToast());
	}

	/** Up to the upload, which is the profile screens' call: the picture chosen in the gallery is previewed. */
	@Test
	public void aPictureChosenInTheGalleryIsPreviewedForUpload() throws Exception {
		saveLoginOfEarlierRun();
		// Only the saved login is needed here; the app is not started.
		Activity edit = open(new Intent(app, UpdateUserImageActivity.class));
		assertTrue(!edit.findViewById(R.id.update_image_submit).isShown());
		edit.findViewById(R.id.update_image_button).performClick();
		Activity upload = Host.follow(edit, 1000, 10000);
		assertEquals(UploadImageActivity.class, upload.getClass());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 40 × 30 PNG is served at a gallery content URI, so the later preview can be matched by
		// its width.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picture = Uri.parse("content://media/external/images/media/7");
		shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		upload.findViewById(R.id.xiangce_but).performClick();
		// The gallery button starts a pick on external images, which the test answers with the
		// registered picture.
		Intent pick = shadowOf(upload).getNextStartedActivity();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

		// The upload screen returns to the editor, which then shows the submit button and a
		// preview 40 pixels wide.
		assertEquals(edit, Host.follow(upload, 1000, 10000));
		assertTrue(edit.findViewById(R.id.update_image_submit).isShown());
		assertEquals(40, ((ImageView) edit.findViewById(R.id.show_user_image)).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void ordersWithTheirGoodsShownOnDemand() throws Exception {
		saveLoginOfEarlierRun();
		// Two orders of 2 units each, goods 2 first, each at its goods' stored price.
		for (String goodsId : new String[] { "2", "1" }) {
			OrderLine line = new OrderLine();
			line.goodsId = goodsId;
			line.num = 2;
			line.price = (String) backend.store().find("goods", "goods_id", goodsId).get("goods_price");
			List<OrderLine> lines = new ArrayList<OrderLine>();
			lines.add(line);
			backend.store().addOrder(USER_ID, lines);
		}
		Activity orders = open(new Intent(app, UserOrderListActivity.class));
		List<String> shown = textsIn(orders.findViewById(R.id.user_order_list));
		// Each order total is 2 × the goods price, giving 59.80 and 118.00.
		assertShows(shown, Arrays.asList("达诺用户", "59.80", "118.00", "未付款"));
		// The order added last, for goods 1, is listed first.
		assertTrue(shown.indexOf("59.80") < shown.indexOf("118.00"));
		// Goods lines stay hidden until a row's show button is tapped.
		assertTrue(!shown.contains("新郑红枣"));

		// findViewById returns the first show button in the tree, the one of the first listed
		// order, so goods 1's line appears.
		orders.findViewById(R.id.item_show_order_button).performClick();
		Host.run(100);
		assertShows(textsIn(orders.findViewById(R.id.user_order_list)), Arrays.asList("新郑红枣", "x2", "￥59.8"));
	}

	@Test
	public void plainScreensShowAndGoBack() throws Exception {
		open(new Intent(app, VMoneyExchangeTab1.class));
		open(new Intent(app, VMoneyExchangeTab2.class));
		Activity hd = open(new Intent(app, UserHdActivity.class));
		assertShows(Host.visibleTexts(hd), Arrays.asList("我的活动"));
		// The back button finishes the screen.
		hd.findViewById(R.id.nav_back_but).performClick();
		assertTrue(hd.isFinishing());
	}
}
