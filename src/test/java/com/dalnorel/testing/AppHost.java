package com.dalnorel.testing;

import android.app.Activity;
import android.content.Intent;

import com.dalnorel.app.AppWelcome;
import com.dalnorel.stubs.backend.BackendServer;
import com.dalnorel.stubs.chat.ChatServer;
import com.dalnorel.stubs.wx.WxSignInServer;

import cn.jpush.android.service.PushDelivery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the README says: the backend, WeChat sign-in and chat stand-ins, then the launcher activity (and over
 * it the activity named by -Dactivity, with -Dextras="key=value;key=int:1;key=bool:true"), follows the app
 * through the screens it opens (with -Dpush='{"message_type":"2","target_id":"1"}', and optionally
 * -Dpush.message=text, a push notification with those custom fields then arrives and is tapped, and
 * the host follows on), prints the visible texts of the screen it ends on and saves a
 * screenshot to target/screens/. Not part of the test suite (no *Test name): run it with -Dtest=AppHost.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

	@Test
	public void start() throws Exception {
		BackendServer backend = new BackendServer(80);
		backend.start();
		WxSignInServer wxSignIn = new WxSignInServer(443).start();
		ChatServer chat = new ChatServer(ChatServer.PORT).start();
		try {
			String name = System.getProperty("activity", "com.dalnorel.app.AppWelcome");
			Intent intent = new Intent();
			intent.setClassName(RuntimeEnvironment.getApplication(), name);
			String extras = System.getProperty("extras", "");
			for (String pair : extras.split(";")) {
				int eq = pair.indexOf('=');
				if (eq <= 0) {
					continue;
				}
				String key = pair.substring(0, eq).trim();
				String value = pair.substring(eq + 1).trim();
				if (value.startsWith("int:")) {
					intent.putExtra(key, Integer.parseInt(value.substring(4)));
				} else if (value.startsWith("bool:")) {
					intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
				} else {
					intent.putExtra(key, value);
				}
			}
			if (!name.equals(AppWelcome.class.getName())) {
				// a named screen opens over the started app, as one opened while the app runs: it finds
				// the city, site settings and any login that the start sets up
				Host.follow(Host.launch(AppWelcome.class), 4000, 60000);
			}
			Activity screen = Host.follow(Host.launch(intent), 4000, 60000);
			String push = System.getProperty("push");
			if (push != null) {
				// a notification arrives and the user taps it
				PushDelivery.open(screen, PushDelivery.send(screen, System.getProperty("push.message", ""), push));
				screen = Host.follow(screen, 4000, 60000);
			}
			String shot = screen.getClass().getSimpleName();
			System.out.println("=== " + screen.getClass().getName());
			for (String text : Host.visibleTexts(screen)) {
				System.out.println(text);
			}
			System.out.println("=== screenshot: " + Host.screenshot(screen, shot).getPath());
		} finally {
			backend.stop();
			wxSignIn.stop();
			chat.stop();
		}
	}
}
