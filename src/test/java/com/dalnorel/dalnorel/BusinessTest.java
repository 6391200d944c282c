/*
 * Tests of the merchant side, each screen launched by its class: the centre's login with a saved
 * token and through the login form, a password reset and a three-step registration using SMS codes
 * from the stub backend, editing the shop and logging out, promotions with their verification log,
 * and timed-out or locked accounts. The static helpers chain screens, each returning the activity
 * the next step works on, and choose acts on the last AlertDialog shown. Checks read the store's
 * merchants and shops records, the app's "com" preferences and the push SDK's preferences.
 */
package com.dalnorel.dalnorel;

import static com.dalnorel.dalnorel.LoginTest.click;
import static com.dalnorel.dalnorel.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.dalnorel.app.R;
import com.dalnorel.comview.ComLocationUpdate;
import com.dalnorel.comview.ComLoginActivity;
import com.dalnorel.comview.ComResetPass2Activity;
import com.dalnorel.comview.ComTgActivity;
import com.dalnorel.comview.ComTgLogActivity;
import com.dalnorel.comview.PlusBusiness_1;
import com.dalnorel.comview.PlusBusiness_2;
import com.dalnorel.testing.Host;
import com.dalnorel.util.ImageUtil;
import com.zxing.activity.CaptureActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** B1 to B6: the business side (商户中心), each job opened as the start opens a declared activity. */
public class BusinessTest extends TabTestBase {
	/**
	 * Login name of the seed merchant of shop 1.
	 */
	static final String COM_PHONE = "13900000001";

	/** The seed merchant of 老城烩面馆, as a login of an earlier run left it in the "com" preferences. */
	Map<String, Object> saveMerchantLogin() {
		// The seed merchant gets token t1 in the store and the same id, name and token are saved
		// in the "com" preferences, so the centre's auto-login meets a matching token.
		Map<String, Object> m = backend.store().find("merchants", "com_id", "1");
		m.put("token", "t1");
		app.getComSp().edit().putString("comId", "1").putString("comName", COM_PHONE).putString("comToken", "t1").commit();
		// initBusInfo rereads the preferences as a start would; the store record is returned so a
		// test can change its token later.
		app.initBusInfo();
		return m;
	}

	/** Opens the merchant centre as the start does and lets its auto-login answer. */
	static Activity openCenter() throws Exception {
		return Host.follow(Host.launch(ComAccountActivity.class), 1000, 10000);
	}

	/** Closes the screen on top of this one and returns to it. */
	static Activity back(Activity under) throws Exception {
		// Finds the screen on top of the given one with a short limit, finishes it and follows
		// back to the screen that then shows.
		Activity top = Host.follow(under, 100, 100);
		top.finish();
		return Host.follow(top, 500, 5000);
	}

	/** Taps the row of the merchant centre's menu. */
	static Activity menu(Activity center, int row) throws Exception {
		ListView list = (ListView) center.findViewById(R.id.account_oper_list);
		// The row is passed as both position and id, with no view.
		list.performItemClick(null, row, row);
		return Host.follow(center, 1000, 10000);
	}

	/** Picks the item of the dialog shown last. */
	static void choose(String item) throws Exception {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		// Items are matched by their toString; an item not offered fails with AssertionError
		// instead of passing silently.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(list.getAdapter().getItem(i).toString())) {
				list.performItemClick(null, i, i);
				Host.run(100);
				return;
			}
		}
		throw new AssertionError(item + " not offered");
	}

	/** Takes a picture in the image chooser, as the camera hands it back, and returns the screen that asked for it. */
	static Activity takePicture(Activity chooser) throws Exception {
		chooser.findViewById(R.id.paizhao_but).performClick();
		Intent camera = Host.nextStarted(chooser);
		// A 16 by 16 bitmap goes back in the "data" extra as the camera's result; the registration
		// test later checks that the uploaded logo is 16 pixels wide.
		Bitmap picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		return Host.follow(chooser, 1000, 10000);
	}

	@Test
	public void centerLogsInWithTheSavedTokenAndOpensItsMenuScanAndRegistration() throws Exception {
		saveMerchantLogin();
		Activity center = openCenter();
		assertShows(Host.visibleTexts(center), Arrays.asList("老城烩面馆", "王师傅", "0371-66001001", "郑州市金水区花园路100号"));
		assertFalse(Host.visibleTexts(center).contains("商户登录"));
		// Login sets push tags naming the merchant id, three city levels and a type, plus the
		// alias comId_1, as the push SDK keeps them in its preferences.
		assertEquals(new HashSet<String>(Arrays.asList("com", "comId_1", "city1_410000", "city2_410100", "city3_410105", "type_12")),
				app.getSharedPreferences("cn.jpush.android", 0).getStringSet("tags", null));
		assertEquals("comId_1", app.getSharedPreferences("cn.jpush.android", 0).getString("alias", null));

		Host.screenshot(center, "B1_center");
		// Menu row 5 opens the phone-call dialog; back returns to the centre before each next
		// click.
		assertEquals(CallPhoneDialog.class, menu(center, 5).getClass());
		assertEquals(CaptureActivity.class, click(back(center), R.id.com_saoma_but).getClass());
		assertEquals(PlusBusiness_1.class, click(back(center), R.id.com_account_add).getClass());
	}

	@Test
	public void merchantLogsInAndAWrongPasswordAnswersTheServersMessage() throws Exception {
		Activity login = click(openCenter(), R.id.login_before_login_button);
		type(login, R.id.username_edit, COM_PHONE);
		type(login, R.id.password_edit, "wrong1");
		// A wrong password keeps the login screen open and shows the server's message.
		assertEquals(login, click(login, R.id.login_but));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

		type(login, R.id.password_edit, "654321");
		((CheckBox) login.findViewById(R.id.com_remenber_pass)).setChecked(true);
		Activity center = click(login, R.id.login_but);
		assertEquals(ComAccountActivity.class, center.getClass());
		assertShows(Host.visibleTexts(center), Arrays.asList("老城烩面馆", "王师傅"));
		// With remember-password ticked, the server's new token and the typed password are both
		// saved in the "com" preferences.
		assertEquals(backend.store().find("merchants", "com_id", "1").get("token"), app.getComSp().getString("comToken", ""));
		assertEquals("654321", app.getComSp().getString("comPass", ""));
	}

	@Test
	public void merchantResetsThePasswordInTwoSteps() throws Exception {
		Activity step1 = click(click(openCenter(), R.id.login_before_login_button), R.id.com_forget_password);
		type(step1, R.id.register_phone_edit, PHONE);
		click(step1, R.id.reset_pass_sms);
		// A phone without a merchant account gets no code: the button keeps its initial label.
		assertEquals("获取验证码", GoodsInfoTest.text(step1, R.id.reset_pass_sms));
		type(step1, R.id.register_phone_edit, COM_PHONE);
		click(step1, R.id.reset_pass_sms);
		// The code is taken from the stub backend's last SMS to that phone.
		type(step1, R.id.reset_pass_sms_edit, backend.lastSmsCode(COM_PHONE));
		Activity step2 = click(step1, R.id.reset_pass_next);
		assertEquals(ComResetPass2Activity.class, step2.getClass());
		type(step2, R.id.reset_pass_edit, "abcdef");
		type(step2, R.id.reset_pass_confirm_edit, "abcdef");
		assertEquals(ComLoginActivity.class, click(step2, R.id.submit_reset_pass).getClass());
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("abcdef", backend.store().find("merchants", "com_id", "1").get("pass"));
	}

	@Test
	public void businessRegistersInThreeStepsAndItsShopStandsInTheStore() throws Exception {
		startApp(); // the start loads the shop categories
		Activity step1 = Host.follow(Host.launch(PlusBusiness_1.class), 1000, 10000);
		type(step1, R.id.com_register_phone_edit, COM_PHONE);
		click(step1, R.id.com_register_sms_button);
		// The seed merchant's phone cannot register again, so the code request is refused and the
		// button keeps its label.
		assertEquals("获取验证码", GoodsInfoTest.text(step1, R.id.com_register_sms_button));
		type(step1, R.id.com_register_phone_edit, "13700000007");
		click(step1, R.id.com_register_sms_button);
		type(step1, R.id.com_register_check_code_edit, backend.lastSmsCode("13700000007"));
		type(step1, R.id.com_register_password_edit, "qwerty");
		type(step1, R.id.com_register_password_edit_confirm, "qwerty");
		click(step1, R.id.set_city_but);
		// choose picks the district in the city dialog that set_city_but opened.
		choose("金水区");
		Activity step2 = click(step1, R.id.next_step_but);
		assertEquals(PlusBusiness_2.class, step2.getClass());

		// Time for the map screen to set up its marker before it is dragged to the new position.
		Host.run(3000);
		BaiduMap map = ((MapView) step2.findViewById(R.id.bmap_view)).getMap();
		map.performMarkerDrag((Marker) map.getOverlays().get(0), new LatLng(34.7700, 113.6800));
		type(step2, R.id.com_address_edit, "郑州市金水区农业路9号");
		Activity step3 = click(step2, R.id.next_step_but2);
		type(step3, R.id.register_com_name, "花园火锅");
		type(step3, R.id.register_com_lxr, "刘老板");
		type(step3, R.id.register_com_lxfs, "0371-66007007");
		click(step3, R.id.set_com_type_but);
		choose("美食");
		choose("火锅");
		// The logo is taken in the chooser, and the flow must come back to step 3.
		assertEquals(step3, takePicture(click(step3, R.id.upload_com_logo_but)));
		assertEquals(MainActivity.class, click(step3, R.id.next_step_but3).getClass());
		// Submitting opens MainActivity and finishes steps 2 and 3, so Back does not lead into the
		// registration again.
		assertTrue(step3.isFinishing() && step2.isFinishing());
		assertEquals("商户信息提交成功", ShadowToast.getTextOfLatestToast());

		Map<String, Object> shop = backend.store().find("shops", "com_name", "花园火锅");
		// Category, city id, address, phone and the dragged marker's coordinates, all kept as
		// strings in the new shop record.
		assertEquals(Arrays.asList("1", "410100", "郑州市金水区农业路9号", "0371-66007007", "34.77", "113.68"),
				Arrays.asList(shop.get("com_cate_id"), shop.get("city_id"), shop.get("com_address"), shop.get("com_tel"),
						shop.get("com_map_lat"), shop.get("com_map_long")));
		// The stored image path is loaded through ImageUtil, and its width must match the picture
		// taken.
		assertEquals(16, ImageUtil.getBitmap("http://www.api-server.example/" + shop.get("com_image")).getWidth());
		Map<String, Object> m = backend.store().find("merchants", "uname", "13700000007");
		// The new merchant account points to the new shop and keeps the password, type and contact
		// person given in the steps.
		assertEquals(Arrays.asList(shop.get("com_id"), "qwerty", "11", "刘老板"),
				Arrays.asList(m.get("com_id"), m.get("pass"), m.get("utype"), m.get("lxr")));
	}

	@Test
	public void merchantEditsLogoPlaceRegionAndCategoryThenLogsOut() throws Exception {
		Map<String, Object> m = saveMerchantLogin();
		startApp();
		Activity center = openCenter();
		Activity settings = menu(center, 0);
		// The settings screen shows the category, the region joined by dots, and the address.
		assertShows(Host.visibleTexts(settings), Arrays.asList("面馆小吃", "河南省.郑州市.金水区", "郑州市金水区花园路100号"));
		assertEquals(settings, takePicture(click(settings, R.id.com_logo_rbut)));

		Activity place = click(settings, R.id.com_location_rbut);
		assertEquals(ComLocationUpdate.class, place.getClass());
		BaiduMap map = ((MapView) place.findViewById(R.id.bmap_view)).getMap();
		map.performMarkerDrag((Marker) map.getOverlays().get(0), new LatLng(34.7500, 113.6400));
		type(place, R.id.bus_address_edit, "郑州市中原区建设路1号");
		assertEquals(settings, click(place, R.id.submit_location_but));
		click(settings, R.id.com_city_rbut);
		choose("中原区");
		click(settings, R.id.com_type_rbut);
		choose("美食");
		choose("火锅");
		type(settings, R.id.base_info_com_name, "老城烩面火锅");
		// The toast is reset so the wait loop stops on the update's answer, not on an earlier
		// toast.
		ShadowToast.reset();
		settings.findViewById(R.id.submit_update_com).performClick();
		MainTabsTest.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		Map<String, Object> shop = backend.store().find("shops", "com_id", "1");
		// Besides the shop fields, the merchant's cityids now hold the new district's chain of
		// ids, each enclosed by bars.
		assertEquals(Arrays.asList("老城烩面火锅", "郑州市中原区建设路1号", "34.75", "113.64", "1", "11", "|410000|410100|410102|"),
				Arrays.asList(shop.get("com_name"), shop.get("com_address"), shop.get("com_map_lat"), shop.get("com_map_long"),
						shop.get("com_cate_id"), m.get("utype"), m.get("cityids")));
		// Only the prefix of the logo name is compared, since the rest is not fixed by the test.
		assertTrue(shop.get("com_image").toString().startsWith("images/com/1_"));

		assertEquals(center, click(settings, R.id.com_logout));
		assertShows(Host.visibleTexts(center), Arrays.asList("商户登录"));
		// Logout empties the saved token rather than removing it; with the default null, a removed
		// key would fail this check.
		assertEquals("", app.getComSp().getString("comToken", null));
	}

	@Test
	public void merchantSeesItsPromotionsAndTheirVerifications() throws Exception {
		saveMerchantLogin();
		Activity tgs = menu(openCenter(), 1);
		assertEquals(ComTgActivity.class, tgs.getClass());
		ListView list = (ListView) tgs.findViewById(R.id.bus_tg_list);
		// Two promotions, each flattened to eight texts: titles, prices and counts.
		assertEquals(Arrays.asList("豫味双人餐", "烩面双人餐", "￥68", "￥98", "2份", "本店1份", "(共2份)", "1份",
				"豫味双人餐", "水席双人餐", "￥128", "￥168", "1份", "本店1份", "(共1份)", "0份"), textsIn(list));

		Activity tg = click(tgs, R.id.tg_cell_tgname_but);
		assertEquals(TGinfoActivity.class, tg.getClass());
		// The name button of the first row opens the promotion's detail with its id in tgId.
		assertEquals("1", tg.getIntent().getStringExtra("tgId"));
		Activity log = click(back(tgs), R.id.tg_cell_tgyxf_but);
		assertEquals(ComTgLogActivity.class, log.getClass());
		assertEquals(Arrays.asList("2024-06-02 12:30", "王师傅", "验证了1单", "TG1001", "星享会员(达诺用户)", "13800000000", "2"),
				textsIn(log.findViewById(R.id.bus_tglog_list)));
	}

	@Test
	public void timedOutMerchantTokensSendTheMerchantToLogIn() throws Exception {
		Map<String, Object> m = saveMerchantLogin();
		Activity settings = menu(openCenter(), 0);
		// Changing the store's token after login makes the next save answer with a timeout.
		m.put("token", "t2");
		assertEquals(ComLoginActivity.class, click(settings, R.id.submit_update_com).getClass());
		assertEquals("登录超时，请重新登录..", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isComLogin());

		ShadowToast.reset();
		app.initBusInfo(); // a later start reads the saved token again
		assertEquals(ComLoginActivity.class, openCenter().getClass());
		assertEquals("登录超时，请重新登录..", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMenuAsksForALoginAndALockedAccountIsRefused() throws Exception {
		// Menu row 1 without a login leads to the login screen with a please-log-in toast.
		Activity login = menu(openCenter(), 1);
		assertEquals(ComLoginActivity.class, login.getClass());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		type(login, R.id.username_edit, "13900000003");
		type(login, R.id.password_edit, "654321");
		assertEquals(login, click(login, R.id.login_but));
		assertEquals("该账号被锁定!请联系客服开通,客服电话：400-000-0000", ShadowToast.getTextOfLatestToast());
		// A locked account gets the server's message and stays logged out.
		assertFalse(app.isComLogin());
	}
}
