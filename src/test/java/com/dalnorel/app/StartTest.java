/*
 * Robolectric tests of the app's start: the application's onCreate, which reads saved user and
 * merchant logins from the "user" and "com" preferences, loads the city lists from assets and
 * starts the image loader, push, location and WeChat objects; then the AppWelcome splash, which
 * must open MainActivity with a fix, without one, and with the backend stopped. The extras
 * "locationSuccess", "appDataSuccess" and "homeDataSuccess" on that intent report what succeeded.
 * Each test starts a fresh stub backend in setUp and stops it in tearDown, and reads state through
 * the AppContext getters.
 */
package com.dalnorel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import cn.jpush.android.api.JPushInterface;

import com.dalnorel.dalnorel.MainActivity;
import com.dalnorel.stubs.backend.BackendServer;
import com.dalnorel.testing.Host;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** S1 process init (AppContext.onCreate) and S2 the splash (AppWelcome) up to the main screen's intent. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Toast the home tab shows when no location was found, asking for a city by hand; it must
	 * appear only in the test without a fix.
	 */
	private static final String NO_FIX = "定位失败，请手动选择城市";
	private BackendServer backend;
	private AppContext app;

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer(80).start();
		// The application Robolectric created, cast to AppContext so its own getters and onCreate
		// can be called.
		app = (AppContext) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Runs the launcher activity until it asks for the next screen; asserts it finishes. */
	private Intent splash(Activity welcome) throws Exception {
		Intent next = null;
		// t grows by the argument of each Host.run call, so the loop gives up after 150 rounds, or
		// stops at the first round in which the splash has started another screen.
		for (int t = 0; t < 15000 && next == null; t += 100) {
			Host.run(100);
			next = Host.nextStarted(welcome);
		}
		assertNotNull("the splash never opened the next screen", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The splash must finish itself as it opens main, so Back from main does not return to it.
		assertTrue(welcome.isFinishing());
		return next;
	}

	private void setFix(double lat, double lng) {
		// Location permissions are granted first; the fix is then set as the shadow
		// LocationManager's last known network location, and the test reads it back through
		// getLastLatitude and getLastLongitude.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	/**
	 * Counts the entries of the "cities" array in a JSON asset, so the loaded lists are compared
	 * with the asset itself rather than with fixed numbers; the stream is closed even when parsing
	 * throws.
	 */
	private int assetCities(String name) throws Exception {
		InputStream in = app.getAssets().open(name);
		try {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("cities").length();
		} finally {
			in.close();
		}
	}

	@Test
	public void processInitReadsSavedLoginCitiesAndStartsTheSdks() throws Exception {
		assertFalse(app.isUserAutoLogin()); // nothing saved yet
		assertFalse(app.isComAutoLogin());
		app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("userId", "1")
				.putString("userToken", "tok-1").commit();
		app.getSharedPreferences("com", Context.MODE_PRIVATE).edit().putString("comId", "7")
				.putString("comName", "老城烩面馆").putString("comToken", "ctok").commit();
		app.onCreate(); // the process start, now with the saved logins in place

		// onCreate alone leaves isUserLogin false: the saved token only marks the user's
		// auto-login as pending.
		assertTrue(app.isUserAutoLogin());
		assertFalse(app.isUserLogin());
		assertEquals("1", app.getUserId_2());
		assertEquals("tok-1", app.getUserToken());
		assertTrue(app.isComAutoLogin());
		assertEquals("ctok", app.getComToken());

		assertEquals(assetCities("city_cengci.json"), app.getCityAllList().size()); // provinces
		assertEquals("河南省", app.getCityAllList().get(0).getCityName());
		// The first province's first city must itself hold subregions, so the hierarchy is at
		// least three levels deep there.
		assertFalse(app.getCityAllList().get(0).getSubCities().get(0).getSubCities().isEmpty());
		assertEquals(assetCities("city_index.json"), app.getCityMap().size()); // all regions
		assertEquals("洛阳市", app.getCityMap().get("410300").getCityName());

		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(new File(app.getImagePath()).isDirectory());
		assertNotNull(app.getAndroidDeviceToken());
		// The stored device token is the push SDK's registration id.
		assertEquals(JPushInterface.getRegistrationID(app), app.getAndroidDeviceToken());
		assertNotNull(app.getLocationService());
		assertNotNull(app.getiWxApi());
	}

	@Test
	public void splashWithAFixLoadsTheDataForItsCityAndOpensMain() throws Exception {
		setFix(34.62, 112.45); // Luoyang
		Intent main = splash(Host.launch(AppWelcome.class));
		// All three flags true: the fix, the app data and the home data were each obtained before
		// the splash moved on.
		assertTrue(main.getBooleanExtra("locationSuccess", false));
		assertTrue(main.getBooleanExtra("appDataSuccess", false));
		assertTrue(main.getBooleanExtra("homeDataSuccess", false));
		assertEquals(34.62, app.getLastLatitude(), 1e-6);
		assertEquals(112.45, app.getLastLongitude(), 1e-6);
		// The target city and the first home shop come from the seed data of the city around the
		// fix.
		assertEquals("洛阳市", app.getTargetCity().getCityName());
		assertEquals("洛阳水席", app.getIndexComList().get(0).getComName());
		assertFalse(app.getComCates().isEmpty());
		// Launching main shows whether the home tab complains about location; with a fix it must
		// not.
		Host.launch(main);
		Host.run(500);
		assertFalse(ShadowToast.showedToast(NO_FIX));
	}

	@Test
	public void splashWithoutAFixStillLoadsTheData() throws Exception {
		Intent main = splash(Host.launch(AppWelcome.class));
		// The default true in getBooleanExtra makes this fail when the flag is missing, not only
		// when it is true.
		assertFalse(main.getBooleanExtra("locationSuccess", true));
		assertTrue(main.getBooleanExtra("appDataSuccess", false));
		assertTrue(main.getBooleanExtra("homeDataSuccess", false));
		// Even without a fix, some target city is set.
		assertNotNull(app.getTargetCity());
		Host.launch(main); // the home tab asks for a city by hand
		Host.run(500);
		assertTrue(ShadowToast.showedToast(NO_FIX));
	}

	@Test
	public void splashWithTheBackendDownStillOpensMain() throws Exception {
		setFix(34.75, 113.62);
		// Stopping the backend before the splash makes both data loads fail while the local fix
		// still succeeds; main must open anyway, with the two data flags false.
		backend.stop();
		Intent main = splash(Host.launch(AppWelcome.class));
		assertTrue(main.getBooleanExtra("locationSuccess", false));
		assertFalse(main.getBooleanExtra("appDataSuccess", true));
		assertFalse(main.getBooleanExtra("homeDataSuccess", true));
	}
}
