/*
 * Static Android helpers: reading the SDK level, opening an SMS compose screen with prefilled
 * text, checking whether an app's data directory exists, and launching another installed package.
 */
package com.obvovik.util.lt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.File;

public class SystemUtil {

	/***
	 * 获取系统 SDK VERSION
	 * 
	 * @return int
	 */
	public static int getAndroidOSVersion() {
		int osVersion = 0;
		try {
			// Parses the SDK string field. If it is not a number, the method returns 0.
			osVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return osVersion;
	}

	int RESULT_OK = Activity.RESULT_OK;

	public static void SendSMS(Context context, String SMStext) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.putExtra("sms_body", SMStext);
		it.setType("vnd.android-dir/mms-sms");
		context.startActivity(it);
	}

	public static boolean isInstallByread(String packageName) {
		// Only checks that the package's data directory path exists; no package manager query is
		// made.
		return new File("/data/data/" + packageName).exists();
	}

	/**
	 * Does nothing when the package has no launch intent.
	 */
	public static void launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		if (intent != null) {
			context.startActivity(intent);
		}
	}
}
