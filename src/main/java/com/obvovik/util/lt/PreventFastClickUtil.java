package com.obvovik.util.lt;

public class PreventFastClickUtil {
	private static long lastClickTime;

	/**
	 * True when the last accepted click was less than a second ago; such a click should be ignored.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < 1000) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
