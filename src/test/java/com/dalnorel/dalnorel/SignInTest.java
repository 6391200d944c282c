package com.dalnorel.dalnorel;

import static com.dalnorel.dalnorel.LoginTest.click;
import static com.dalnorel.dalnorel.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dalnorel.app.R;
import com.dalnorel.net.ApiService;
import com.dalnorel.stubs.backend.BackendStore.User;
import com.dalnorel.testing.Host;
import com.dalnorel.userview.VMoneyContentActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** U16 daily sign-in by shaking, U17 card voucher redemption, from the account grid and the shops tab. */
public class SignInTest extends TabTestBase {

	final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	TabActivity main;

	/** Logs in, starts the app with the phone's accelerometer and opens the account tab. */
	Activity account() throws Exception {
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		app.saveUserInfo(ApiService.userLogin(app, PHONE, PASS));
		main = startApp();
		return openTab(main, R.id.tab_account, "user_account");
	}

	/** Taps the account grid's item and follows to its screen. */
	static Activity grid(Activity account, String item) throws Exception {
		GoodsInfoTest.tap(account, R.id.account_grid_view, item);
		return Host.follow(account, 2000, 20000);
	}

	/** The phone shaken hard along y, as the accelerometer reports it. */
	void shake() throws Exception {
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0, 25, 9.8f }).build());
		Host.run(2000);
	}

	@Test
	public void aShakeSignsInOnceADayForTheRunsCoins() throws Exception {
		Activity qd = grid(account(), "每日签到");
		assertEquals(VMoneyContentActivity.class, qd.getClass());
		assertShows(Host.visibleTexts(qd), Arrays.asList("达诺用户", "您已拥有0金币", "连续签到0天", "今日可领5金币\n请摇晃手机进行签到哦～"));
		qd.findViewById(R.id.qiandao_wenhao).performClick();
		assertEquals("签到规则说明", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		shake();
		shake();
		User me = backend.store().userById(USER_ID);
		assertEquals("5", me.vmoney);
		assertEquals(1, me.qiandaoLog.size());
		assertShows(Host.visibleTexts(qd), Arrays.asList("您已拥有5金币", "连续签到1天", "您已经连续签到1天\n明日可领10金币",
				"5金币", "连续签到1天，获得5金币"));
	}

	@Test
	public void aSecondSignInTheSameDayIsRefusedAndAddsNothing() throws Exception {
		account();
		openTab(main, R.id.tab_com, "com_list").findViewById(R.id.index_menu_button_1).performClick();
		Activity qd = Host.follow(main, 2000, 20000);
		assertEquals(VMoneyContentActivity.class, qd.getClass());
		// signed in on another phone meanwhile
		assertEquals("1", ApiService.userQiandaoOper(app, USER_ID, app.getUserToken()).getString("status"));

		shake();
		// the server refuses; the screen shows its own text for any answer that is not a sign-in
		assertEquals("网络连接失败..", ShadowToast.getTextOfLatestToast());
		assertEquals("5", backend.store().userById(USER_ID).vmoney);
		assertEquals(1, backend.store().userById(USER_ID).qiandaoLog.size());
	}

	@Test
	public void aCardVoucherCreditsTheAccountOnlyWithItsPassword() throws Exception {
		Activity kq = grid(account(), "卡券提取");
		type(kq, R.id.username_edit, "KQ20160001");
		type(kq, R.id.password_edit, "111111");
		click(kq, R.id.login_but);
		assertEquals("提取码或提取密码错误", ShadowToast.getTextOfLatestToast());
		type(kq, R.id.password_edit, "864213");
		click(kq, R.id.login_but);
		assertEquals("提取成功，100红卡币已存入您的账户", ShadowToast.getTextOfLatestToast());
		assertEquals("100", backend.store().userById(USER_ID).integral);
	}
}
