// Stand-in for the JPush push service's side on the device: a notification sent to this device is
// shown (kept here under its notification id) and delivered as the SDK delivers it, as the
// broadcast NOTIFICATION_RECEIVED with its extras (notification id, message id, the text under
// EXTRA_MESSAGE, the custom fields' JSON under EXTRA_EXTRA) to each receiver of the app that the
// manifest declares for the action and the app's category (a new instance's onReceive on the main
// thread, as Android runs a declared receiver); the user's tap delivers
// NOTIFICATION_OPENED with the same extras. A custom message shows nothing and is delivered the
// same way as MESSAGE_RECEIVED (message id, text, custom fields). JPushInterface.reportNotificationOpened
// marks the message as reported opened.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PushDelivery {

	private static final Map<Integer, Bundle> shown = new HashMap<Integer, Bundle>();
	private static final Set<String> reportedOpened = new HashSet<String>();
	private static int lastId;

	private PushDelivery() {
	}

	/** Sends a notification with this text and custom fields (JSON); returns its notification id. */
	public static synchronized int send(Context context, String text, String extrasJson) {
		int id = ++lastId;
		Bundle b = new Bundle();
		b.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, id);
		b.putString(JPushInterface.EXTRA_MSG_ID, String.valueOf(1000000000L + id));
		b.putString(JPushInterface.EXTRA_MESSAGE, text);
		b.putString(JPushInterface.EXTRA_EXTRA, extrasJson);
		shown.put(id, b);
		deliver(context, JPushInterface.ACTION_NOTIFICATION_RECEIVED, b);
		return id;
	}

	/** Sends a custom message with this text and custom fields (JSON): nothing is shown, it is delivered as MESSAGE_RECEIVED. */
	public static synchronized void sendMessage(Context context, String text, String extrasJson) {
		Bundle b = new Bundle();
		b.putString(JPushInterface.EXTRA_MSG_ID, String.valueOf(1000000000L + ++lastId));
		b.putString(JPushInterface.EXTRA_MESSAGE, text);
		b.putString(JPushInterface.EXTRA_EXTRA, extrasJson);
		deliver(context, JPushInterface.ACTION_MESSAGE_RECEIVED, b);
	}

	/** The user taps the shown notification: it leaves the tray and its opening is delivered. */
	public static synchronized void open(Context context, int id) {
		deliver(context, JPushInterface.ACTION_NOTIFICATION_OPENED, shown.remove(id));
	}

	/** Whether a receiver reported the notification with this id as opened. */
	public static synchronized boolean reportedOpened(int id) {
		return reportedOpened.contains(String.valueOf(1000000000L + id));
	}

	public static synchronized void reportOpened(String msgId) {
		reportedOpened.add(msgId);
	}

	/** As Android delivers to a declared receiver: a new instance's onReceive, on the main thread. */
	private static void deliver(Context context, String action, Bundle extras) {
		final Context app = context.getApplicationContext();
		Intent intent = new Intent(action);
		intent.addCategory(app.getPackageName());
		intent.putExtras(extras);
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			if (!r.activityInfo.packageName.equals(app.getPackageName())) {
				continue;
			}
			final Intent to = new Intent(intent).setClassName(r.activityInfo.packageName, r.activityInfo.name);
			final BroadcastReceiver receiver;
			try {
				receiver = (BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					receiver.onReceive(app, to);
				}
			});
		}
	}
}
