/*
 * Holds the app's push-message permission name as a string constant.
 */
package com.obvovik.xiaoyulian;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.obvovik.xiaoyulian.permission.JPUSH_MESSAGE";
	}
}
