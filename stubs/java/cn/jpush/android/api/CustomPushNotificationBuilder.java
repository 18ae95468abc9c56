// STAND-IN for the JPush SDK: holds the notification layout ids and icons the app chose.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {

	public final int layout, iconId, titleId, textId;
	public int statusBarDrawable;
	public int layoutIconDrawable;

	public CustomPushNotificationBuilder(Context context, int layout, int iconId, int titleId, int textId) {
		this.layout = layout;
		this.iconId = iconId;
		this.titleId = titleId;
		this.textId = textId;
	}
}
