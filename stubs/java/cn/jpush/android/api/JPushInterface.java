// STAND-IN for the JPush SDK: keeps what the app sets in static fields a test can read, and
// openNotification plays the push service opening a notification. Sends nothing anywhere.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JPushInterface {

	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";

	public static boolean debugMode;
	public static boolean inited;
	/** Set by a test to make isPushStopped answer true; resumePush clears it. */
	public static boolean stopped;
	/** The context last passed to onResume; null after onPause. */
	public static Context resumed;
	public static String alias;
	public static Set<String> tags;
	public static final Map<Integer, CustomPushNotificationBuilder> builders = new HashMap<Integer, CustomPushNotificationBuilder>();

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		inited = true;
	}

	public static void setAlias(Context context, String newAlias, Object callback) {
		alias = newAlias;
	}

	public static void setTags(Context context, Set<String> newTags, Object callback) {
		tags = newTags;
	}

	public static void setPushNotificationBuilder(Integer id, CustomPushNotificationBuilder builder) {
		builders.put(id, builder);
	}

	public static void onResume(Context context) {
		resumed = context;
	}

	public static void onPause(Context context) {
		resumed = null;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	/** Sends the app the broadcast the push service sends when the user opens a notification. */
	public static void openNotification(Context context, String title, String alert, String extraJson) {
		Intent intent = new Intent(ACTION_NOTIFICATION_OPENED);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
		intent.putExtra(EXTRA_ALERT, alert);
		intent.putExtra(EXTRA_EXTRA, extraJson);
		context.sendBroadcast(intent);
	}
}
