// STAND-IN for the Sina Weibo SDK: an OAuth2 access token (token text and expiry time in ms); sends nothing.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

	private String mToken = "";
	private long mExpiresTime;

	/** Reads "access_token" and "expires_in" (seconds from now); null without a bundle. */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(bundle.getString("access_token"));
		String expiresIn = bundle.getString("expires_in");
		if (expiresIn != null) {
			token.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
		}
		return token;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token == null ? "" : token;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
