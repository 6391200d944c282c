package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppWelcome;
import com.dalnorel.stubs.backend.BackendServer;
import com.dalnorel.stubs.chat.ChatServer;
import com.dalnorel.stubs.wx.WxSignInServer;
import com.dalnorel.testing.Host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Shared setup of the tab screen tests: the backend stand-in, a location fix in Zhengzhou (the
 * seed's site), the app started from AppWelcome and its tabs opened with the bottom buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class TabTestBase {
	static final String PHONE = "13800000000";
	static final String PASS = "123456";
	static final String USER_ID = "1000";

	BackendServer backend;
	WxSignInServer wxSignIn;
	ChatServer chat;
	AppContext app;

	@Before
	public void startBackendAndFix() throws Exception {
		backend = new BackendServer(80).start();
		wxSignIn = new WxSignInServer(443).start();
		chat = new ChatServer(ChatServer.PORT).start();
		app = (AppContext) RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(34.7472);
		fix.setLongitude(113.6249);
		fix.setTime(System.currentTimeMillis());
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	/** Gives the device a newer GPS fix at this place, which the next location request reports. */
	void moveTo(double latitude, double longitude) {
		Location moved = new Location(LocationManager.GPS_PROVIDER);
		moved.setLatitude(latitude);
		moved.setLongitude(longitude);
		moved.setTime(System.currentTimeMillis() + 1000);
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, moved);
	}

	@After
	public void stopBackend() {
		backend.stop();
		wxSignIn.stop();
		chat.stop();
	}

	/** Starts the app as the launcher does and follows it to MainActivity. */
	TabActivity startApp() throws Exception {
		Activity screen = Host.launch(AppWelcome.class);
		// a cold JVM may keep the splash loading longer than the quiet time
		for (int t = 0; t < 30000 && screen instanceof AppWelcome; t += 2000) {
			screen = Host.follow(screen, 2000, 30000);
		}
		assertEquals(MainActivity.class, screen.getClass());
		return (TabActivity) screen;
	}

	/** Taps a bottom tab button, lets the tab's loads answer, and returns the tab's activity. */
	static Activity openTab(TabActivity main, int buttonId, String tag) throws Exception {
		main.findViewById(buttonId).performClick();
		Host.run(2000);
		assertEquals(tag, main.getTabHost().getCurrentTabTag());
		return main.getLocalActivityManager().getActivity(tag);
	}

	/** A login saved by an earlier run: the user's id and a live token in the "user" preferences, read back at start. */
	void saveLoginOfEarlierRun() {
		String token = backend.store().issueToken(backend.store().userByPhone(PHONE));
		app.getUserSp().edit().putString("userId", USER_ID).putString("userToken", token).commit();
		app.initUserInfo();
	}

	/** Saves an address of the user's in the store: name, at 花园路1号, 金水区, 郑州市, 河南省. */
	void saveAddress(String name, boolean isDefault) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("address_name", name);
		a.put("address_phone", "13911112222");
		a.put("pro_name", "河南省");
		a.put("city_name", "郑州市");
		a.put("area_name", "金水区");
		a.put("address_info", "花园路1号");
		a.put("is_default", isDefault ? "1" : "0");
		backend.store().saveAddress(USER_ID, a);
	}

	/** The seed's values under key for the entries of list whose field is value (all entries if field is null). */
	List<String> seed(String list, String field, String value, String key) {
		List<String> out = new ArrayList<String>();
		for (Map<String, Object> m : backend.store().list(list)) {
			if (field == null || value.equals(m.get(field))) {
				out.add(String.valueOf(m.get(key)));
			}
		}
		return out;
	}

	/** The texts of the shown TextViews under view. */
	static List<String> textsIn(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
			out.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(textsIn(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	static void assertShows(List<String> texts, List<String> expected) {
		assertTrue("nothing expected", !expected.isEmpty());
		for (String s : expected) {
			assertTrue(s + " not shown in " + texts, texts.contains(s));
		}
	}
}
