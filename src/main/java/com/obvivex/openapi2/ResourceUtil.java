package com.obvivex.openapi2;

import android.content.Context;

/**
 * The SDK's resources live in the host app; they are looked up by name in its package (0 when
 * missing).
 */
class ResourceUtil {
	private static int get(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return get(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return get(context, name, "id");
	}

	public static int getStyleId(Context context, String name) {
		return get(context, name, "style");
	}

	public static int getDrawableId(Context context, String name) {
		return get(context, name, "drawable");
	}
}
