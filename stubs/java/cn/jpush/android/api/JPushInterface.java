// STAND-IN for the JPush SDK: keeps what the app sets (alias, tags, notification builders) and sends nothing;
// openNotification plays the push service opening a notification.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JPushInterface {

	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";

	public static String alias;
	public static Set<String> tags;
	public static final Map<Integer, CustomPushNotificationBuilder> builders = new HashMap<Integer, CustomPushNotificationBuilder>();

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setAlias(Context context, String alias, Object callback) {
		JPushInterface.alias = alias;
	}

	public static void setTags(Context context, Set<String> tags, Object callback) {
		JPushInterface.tags = tags;
	}

	public static void setPushNotificationBuilder(Integer id, CustomPushNotificationBuilder builder) {
		builders.put(id, builder);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static boolean isPushStopped(Context context) {
		return false;
	}

	public static void resumePush(Context context) {
	}

	/** Sends the app the broadcast the push service sends when the user opens a notification. */
	public static void openNotification(Context context, String title, String alert, String extraJson) {
		Intent intent = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
		intent.putExtra(EXTRA_ALERT, alert);
		intent.putExtra(EXTRA_EXTRA, extraJson);
		context.sendBroadcast(intent);
	}
}
