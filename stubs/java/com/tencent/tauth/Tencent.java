// STAND-IN for the QQ open SDK: shareToQQ/shareToQzone record the params and answer the listener
// at once, onComplete unless a test set nextCancel. Sends nothing anywhere.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {

	/** Params of the last share, and whether it went to QZone. */
	public static Bundle lastParams;
	public static boolean lastToQzone;
	/** The next share answers onCancel; cleared once used. */
	public static boolean nextCancel;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(params, false, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(params, true, listener);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	private static void share(Bundle params, boolean qzone, IUiListener listener) {
		lastParams = params;
		lastToQzone = qzone;
		boolean cancel = nextCancel;
		nextCancel = false;
		if (cancel) {
			listener.onCancel();
		} else {
			listener.onComplete(new JSONObject());
		}
	}
}
