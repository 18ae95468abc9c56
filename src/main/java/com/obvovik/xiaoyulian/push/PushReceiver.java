package com.obvovik.xiaoyulian.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;

/**
 * Receives JPush's "notification opened" and shows the message in PushOpenWithThirdAppActivity: the
 * title and the alert text, and id, command, img and pid from the message's extra JSON.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent open = new Intent(context, PushOpenWithThirdAppActivity.class);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		open.putExtra("title", intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE));
		open.putExtra("message", intent.getStringExtra(JPushInterface.EXTRA_ALERT));
		try {
			JSONObject extra = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			open.putExtra("id", extra.optString("id"));
			open.putExtra("command", extra.optInt("command", -1));
			open.putExtra("img", extra.optString("img"));
			open.putExtra("pid", extra.optString("pid"));
		} catch (Exception e) {
			// no extra JSON: the message has only its title and text
		}
		context.startActivity(open);
	}
}
