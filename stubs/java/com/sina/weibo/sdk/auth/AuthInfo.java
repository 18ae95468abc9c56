// STAND-IN for the Sina Weibo SDK: the app key, redirect URL and scope of a web login.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
