// Stand-in for the JPush SDK: the push service's client calls and the broadcast action and extra
// names its receivers read. The registration id is made once and kept in preferences; tags and
// alias are kept and confirmed with code 0. An opened notification is reported to PushDelivery.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static final String PREFS = "cn.jpush.android";

	private static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		getRegistrationID(context);
	}

	public static String getRegistrationID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString("registration_id", null);
		if (id == null) {
			// The id is made here from a random UUID and kept in preferences, where the real SDK
			// gets it from the JPush server on registration.
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
			prefs.edit().putString("registration_id", id).commit();
		}
		return id;
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet("tags", tags).commit();
		if (callback != null) {
			// The callback runs at once on the calling thread with code 0, where the real SDK
			// calls it later, once its server answers.
			callback.gotResult(0, null, tags);
		}
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("alias", alias).commit();
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		setAlias(context, alias, null);
		setTags(context, tags, callback);
	}

	public static void reportNotificationOpened(Context context, String msgId) {
		cn.jpush.android.service.PushDelivery.reportOpened(msgId);
		if (debugMode) {
			android.util.Log.d("JPush", "notification opened: " + msgId);
		}
	}
}
