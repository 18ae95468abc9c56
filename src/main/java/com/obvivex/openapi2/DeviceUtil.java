package com.obvivex.openapi2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Caches the app's version info and the device identity.
 */
public class DeviceUtil {
	private Context mContext;

	private int versionCode = 0;
	private String versionName = null;
	private String channel = null;

	private int currentApi;
	private static DeviceUtil device = null;

	private String mDeviceId = null;

	/**
	 * Lazily created shared instance, so the Context from the first caller is the one kept.
	 */
	public static DeviceUtil getDeviceUtil(Context context) {
		if (device == null) {
			device = new DeviceUtil(context);
		}

		return device;
	}

	/**
	 * A missing package leaves versionCode at 0 and versionName null.
	 */
	public DeviceUtil(Context context) {
		mContext = context;

		PackageManager pm = mContext.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			this.versionCode = pi.versionCode;
			this.versionName = pi.versionName;

			ApplicationInfo appInfo = pm.getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getChannel() {
		return channel;
	}

	public int getApiLevel() {
		// The deprecated SDK string field is checked first, then SDK_INT is
		// read via reflection.
		if (this.currentApi > 0)
			return this.currentApi;

		// API level 3 has no SDK_INT field, so reflection is only tried on other levels.
		if (android.os.Build.VERSION.SDK.equalsIgnoreCase("3")) {
			this.currentApi = 3;
		} else {
			try {
				Field field = (Build.VERSION.class).getDeclaredField("SDK_INT");

				this.currentApi = field.getInt(null);
			} catch (Exception e) {
				// A failure returns 0 without caching it, so the next call tries again.
				return 0;
			}
		}

		return this.currentApi;
	}

	public String getAndroidId() {
		return Settings.System.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * Cached after the first non-null read. A null result is queried again on every call.
	 */
	public String getDeviceId() {
		if (mDeviceId == null) {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			mDeviceId = tm.getDeviceId();
		}
		return mDeviceId;
	}

	public String GetModel() {
		return android.os.Build.MODEL;
	}

	public String getVersionRelease() {
		return android.os.Build.VERSION.RELEASE;
	}

	public String getLang() {
		return Locale.getDefault().getLanguage();
	}

	public String getBRAND() {
		return Build.BRAND;
	}

	public String getMANUFACTURER() {
		return Build.MANUFACTURER;
	}

	/**
	 * Format is "<seconds>-<identity>", for example "1400000000-abc123". Identity falls back to
	 * the Android ID when the device ID is null or empty.
	 */
	public String getUniqueSign() {
		String identity = getDeviceId();
		if (TextUtils.isEmpty(identity)) {
			identity = getAndroidId();
		}

		// The timestamp from the first call is persisted, so the sign stays the same across runs
		// until app data is cleared.
		String dateTime = getUniqueSignDateTime();
		if (dateTime == null) {
			long seconds = System.currentTimeMillis() / 1000;

			dateTime = String.valueOf(seconds);

			setUniqueSignDateTime(dateTime);
		}

		return new StringBuilder(dateTime).append("-").append(identity)
				.toString();
	}

	private void setUniqueSignDateTime(String dateTime) {
		SharedPreferences settings = mContext.getSharedPreferences(
				"uuid_date_setting", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("datetime");
		editor.putString("datetime", dateTime);
		editor.commit();
	}

	private String getUniqueSignDateTime() {
		SharedPreferences settings = mContext.getSharedPreferences(
				"uuid_date_setting", 0);

		return settings.getString("datetime", null);
	}
}
