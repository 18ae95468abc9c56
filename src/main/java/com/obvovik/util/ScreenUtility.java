package com.obvovik.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Screen sizes in pixels and dp/sp conversions.
 */
public class ScreenUtility {
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static int getSreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getSreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Makes the view as wide as the screen. A fixed height is scaled by the same factor as the
	 * width, so the view keeps its proportions.
	 */
	public static void viewScreenRevise(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			return;
		}
		int width = getSreenWidth(view.getContext());
		if (lp.width > 0 && lp.height > 0) {
			lp.height = lp.height * width / lp.width;
		}
		lp.width = width;
		view.setLayoutParams(lp);
	}
}
