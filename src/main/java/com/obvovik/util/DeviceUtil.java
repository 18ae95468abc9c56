package com.obvovik.util;

import android.content.Context;

/**
 * The SDK's DeviceUtil under the app's package (getDeviceUtil and getVersionCode are inherited).
 */
public class DeviceUtil extends com.obvivex.openapi2.DeviceUtil {
	public DeviceUtil(Context context) {
		super(context);
	}
}
