package com.dalnorel.testing;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.ComponentCaller;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part, as Android would play it under Robolectric: it starts an activity, runs the main
 * looper while the app's worker threads answer, and starts each next activity the app asks for. It
 * keeps a back stack of the screens it started: starting one pauses the one under it; one that
 * finishes is destroyed, and the one under it gets the result it asked for and is resumed.
 */
public final class Host {
	/** A screen of the back stack, with the activity that asked for its result and the request code. */
	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final Activity requester;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, Activity requester, int requestCode) {
			this.controller = controller;
			this.requester = requester;
			this.requestCode = requestCode;
		}
	}

	private static final List<Screen> stack = new ArrayList<Screen>();
	private static Application stackOf;

	private Host() {
	}

	/** The back stack of this test's application (a new test starts with an empty one). */
	private static List<Screen> stack() {
		if (stackOf != RuntimeEnvironment.getApplication()) {
			stack.clear();
			stackOf = RuntimeEnvironment.getApplication();
		}
		return stack;
	}

	/** Creates, starts and resumes the activity for this intent (the host's launch). */
	public static Activity launch(Intent intent) throws Exception {
		return launch(intent, null, -1);
	}

	/** Pauses the screen on top, then launches the intent's activity over it. */
	private static Activity launch(Intent intent, Activity requester, int requestCode) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		List<Screen> stack = stack();
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).controller.pause();
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(new Screen(c, requester, requestCode));
		return c.setup().get();
	}

	/**
	 * Destroys the screens that finished; when the top one did, hands its result to the activity
	 * that asked for it and resumes the screen under it. Returns the top screen, or null if none.
	 */
	private static Activity settle() {
		List<Screen> stack = stack();
		boolean topFinished = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen s = stack.get(i);
			Activity a = s.controller.get();
			if (!a.isFinishing()) {
				continue;
			}
			boolean top = i == stack.size() - 1;
			if (top && !topFinished) {
				s.controller.pause();
			}
			s.controller.stop().destroy();
			stack.remove(i);
			topFinished |= top;
			if (top && s.requestCode >= 0 && s.requester != null) {
				// the parent field, which Robolectric's getParent() does not read
				Activity parent = ReflectionHelpers.getField(s.requester, "mParent");
				Activity to = parent == null ? s.requester : parent;
				String who = ReflectionHelpers.getField(s.requester, "mEmbeddedID");
				// the dispatch ActivityThread calls, which ActivityGroup overrides to hand a child's
				// result to that child (Robolectric's own helper calls a form the group does not see)
				ReflectionHelpers.callInstanceMethod(Activity.class, to, "dispatchActivityResult",
						ClassParameter.from(String.class, who), ClassParameter.from(int.class, s.requestCode),
						ClassParameter.from(int.class, shadowOf(a).getResultCode()),
						ClassParameter.from(Intent.class, shadowOf(a).getResultIntent()),
						ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "ACTIVITY_RESULT"));
			}
		}
		if (topFinished && !stack.isEmpty()) {
			stack.get(stack.size() - 1).controller.resume();
		}
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	public static Activity launch(Class<? extends Activity> cls) throws Exception {
		return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Runs the main looper for this long of its clock, letting worker threads answer in between. */
	public static void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
			// the looper's clock stands still while a worker waits for its answer, however long it takes
			for (int i = 0; i < 500 && appThreadRunning(); i++) {
				Thread.sleep(10);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether another thread is running the app's own code (a request waiting for its answer, say). */
	private static boolean appThreadRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() == Thread.currentThread() || e.getKey().getState() != Thread.State.RUNNABLE) {
				continue;
			}
			for (StackTraceElement frame : e.getValue()) {
				String c = frame.getClassName();
				// the chat socket's thread reads for as long as the app runs
				if (c.startsWith("com.dalnorel.") && !c.startsWith("com.dalnorel.stubs.")
						&& !c.startsWith("com.dalnorel.im.") && !c.startsWith("com.dalnorel.testing.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** The intent the activity (or the application) asked to start last, or null. */
	public static Intent nextStarted(Activity from) {
		IntentForResult next = nextStartedForResult(from);
		return next == null ? null : next.intent;
	}

	/** The intent asked for last, with its request code (-1 when no result is asked for). */
	private static IntentForResult nextStartedForResult(Activity from) {
		// the two lists of the instrumentation grow together: take from both to keep them so
		IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).getNextStartedActivity();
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
			IntentForResult next = nextStartedForResult(current);
			if (next != null && next.intent.getComponent() != null) {
				current = launch(next.intent, requester(), next.requestCode);
				quiet = 0;
			}
			Activity top = settle();
			if (top != null && top != current) {
				current = top;
				quiet = 0;
			}
		}
		return current;
	}

	/** The screen the user acts on: the top one, or the current tab of a tab screen. */
	private static Activity requester() {
		List<Screen> stack = stack();
		Activity top = stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
		if (top instanceof ActivityGroup) {
			Activity tab = ((ActivityGroup) top).getLocalActivityManager().getCurrentActivity();
			return tab == null ? top : tab;
		}
		return top;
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
