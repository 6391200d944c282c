package com.dalnorel.testing;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part, as Android would play it under Robolectric: it starts an activity, runs the main
 * looper while the app's worker threads answer, and starts each next activity the app asks for.
 */
public final class Host {
	private Host() {
	}

	/** Creates, starts and resumes the activity for this intent (the host's launch). */
	public static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static Activity launch(Class<? extends Activity> cls) throws Exception {
		return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Runs the main looper for this long of its clock, letting worker threads answer in between. */
	public static void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent the activity (or the application) asked to start last, or null. */
	public static Intent nextStarted(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			Application app = RuntimeEnvironment.getApplication();
			next = shadowOf(app).getNextStartedActivity();
		}
		return next;
	}

	/**
	 * Follows the app from this activity: runs the looper and launches each next activity it asks
	 * for, until nothing new starts for quietMillis (or maxMillis pass). Returns the screen it ends on.
	 */
	public static Activity follow(Activity current, long quietMillis, long maxMillis) throws Exception {
		long quiet = 0;
		for (long t = 0; t < maxMillis && quiet < quietMillis; t += 100, quiet += 100) {
			run(100);
			Intent next = nextStarted(current);
			if (next != null && next.getComponent() != null) {
				current = launch(next);
				quiet = 0;
			}
		}
		return current;
	}

	/** The texts of every shown TextView (buttons too) of the activity's window, in layout order. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence s = ((TextView) v).getText();
			if (s != null && s.toString().trim().length() > 0) {
				out.add(s.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into target/screens/name.png (needs GraphicsMode NATIVE). */
	public static File screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(f);
		try {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return f;
	}
}
