/*
 * Checks with the PackageManager whether a package is installed, using the context given at
 * construction.
 */
package com.obvovik.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class MobileAppHelper {
	private Context context;

	public MobileAppHelper(Context context) {
		this.context = context;
	}

	/**
	 * True when the package is installed.
	 */
	public boolean isMobile_spExist(String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
