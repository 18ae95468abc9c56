package com.obvovik.xiaoyulian.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public class BackgroundHelper {
	public BackgroundHelper(Context context) {
	}

	/**
	 * Gives the view the normal background, and the pressed one while it is pressed.
	 */
	public static void setBackgroundEffect(View view, int normalResId, int pressedResId) {
		Resources res = view.getResources();
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, res.getDrawable(pressedResId));
		drawable.addState(new int[] {}, res.getDrawable(normalResId));
		view.setBackgroundDrawable(drawable);
	}
}
