/*
 * Tests the settings screen reached from the account tab's gear button. The settings helper starts
 * the app and opens it for each test, and dialogTitle reads the title of the latest alert dialog.
 * Each test then checks a menu item's effect on the backend store, a map, a started intent or a
 * dialog.
 */
package com.dalnorel.dalnorel;

import static com.dalnorel.dalnorel.LoginTest.click;
import static com.dalnorel.dalnorel.LoginTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.dalnorel.app.R;
import com.dalnorel.testing.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** U25–U29: the settings menu, feedback, about us, the service call and the app update, from the account tab's gear. */
public class SettingsTest extends TabTestBase {

	Activity settings() throws Exception {
		Activity settings = click(openTab(startApp(), R.id.tab_account, "user_account"), R.id.setting_button);
		assertEquals(SettingActivity.class, settings.getClass());
		return settings;
	}

	static String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void menuAndFeedbackThatReachesTheStandIn() throws Exception {
		Activity settings = settings();
		// No login is seeded here, so the logout button stays hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.user_logout_but).getVisibility());
		click(settings, R.id.setting_zixun);
		assertEquals("即将开放", ShadowToast.getTextOfLatestToast());

		Activity feedback = click(settings, R.id.setting_feedback);
		type(feedback, R.id.feedback_title, "订单页");
		// With a title but no description, the submit is refused.
		click(feedback, R.id.feedback_submit);
		assertEquals("标题和描述信息不能为空", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedback_desc, "打开订单页很慢");
		type(feedback, R.id.feedback_tel, PHONE);
		click(feedback, R.id.feedback_submit);
		assertEquals("提交成功", dialogTitle());
		List<Map<String, Object>> all = backend.store().list("feedbacks");
		assertEquals(1, all.size());
		assertEquals(Arrays.asList("订单页", "打开订单页很慢", PHONE),
				Arrays.asList(all.get(0).get("title"), all.get(0).get("desc"), all.get(0).get("tel")));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the success dialog closes the feedback screen and returns to settings.
		assertSame(settings, Host.follow(feedback, 1000, 10000));
	}

	@Test
	public void aboutUsShowsTheCompanyAtTheSitesPlace() throws Exception {
		// Only the latitude is overridden. The longitude 113.6249 comes from the site info already
		// stored.
		backend.store().object("site_info").put("site_lat", "34.8000");
		Activity about = click(settings(), R.id.setting_about_us);
		BaiduMap map = ((MapView) about.findViewById(R.id.about_us_map)).getMap();
		assertEquals(34.8000, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(113.6249, map.getMapStatus().target.longitude, 1e-9);
		assertEquals(34.8000, ((Marker) map.getOverlays().get(0)).getPosition().latitude, 1e-9);
		assertShows(textsIn(about.findViewById(R.id.about_us_map)), Arrays.asList("星河示范企业", "北城区演示大道88号"));
	}

	@Test
	public void callShowsTheHelpNumbersAndDialsOne() throws Exception {
		Activity call = click(settings(), R.id.setting_call_manager);
		assertEquals(CallPhoneDialog.class, call.getClass());
		assertShows(Host.visibleTexts(call), Arrays.asList("400-800-1234", "0371-66880000"));
		call.findViewById(R.id.call_phone_but).performClick();
		// The call button dials the first of the two numbers shown.
		Intent dial = shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:400-800-1234", dial.getDataString());
	}

	@Test
	public void updateOffersOnlyANewerVersionAndHandsItsFileToTheInstaller() throws Exception {
		Activity settings = settings();
		Map<String, Object> version = backend.store().object("app_version");
		// A stored version of 1.0 is answered as already latest, while 1.1 is offered as an
		// update.
		version.put("version", "1.0");
		click(settings, R.id.setting_update);
		assertEquals("当前已经是最新版本", dialogTitle());

		version.put("version", "1.1");
		click(settings, R.id.setting_update);
		assertEquals("检测到更新...", dialogTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(3000);
		assertEquals("更新文件下载成功，正在准备安装....", ShadowToast.getTextOfLatestToast());
		Intent install = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file handed to the installer must hold the same bytes as the one the backend serves.
		assertArrayEquals(backend.store().file("/download/DalnoRel-1.1.apk"),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}
}
