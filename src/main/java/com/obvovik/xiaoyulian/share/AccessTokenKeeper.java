/*
 * Saves and restores a Weibo OAuth token as two entries in a private preferences file: the token
 * string and its expiry time. Both static methods use the same file and key names.
 */
package com.obvovik.xiaoyulian.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in the private preferences file "weibo_access_token".
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "weibo_access_token";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	/**
	 * A null token is ignored.
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		if (token == null) {
			return;
		}
		// Token and expiry are written in one commit, so a later read finds both or neither.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_TOKEN, token.getToken()).putLong(KEY_EXPIRES_TIME, token.getExpiresTime()).commit();
	}

	/**
	 * null when no token was written.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Only the token key decides whether a token exists; the expiry falls back to 0 if it is
		// absent.
		if (!pref.contains(KEY_TOKEN)) {
			return null;
		}
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(pref.getString(KEY_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}
}
