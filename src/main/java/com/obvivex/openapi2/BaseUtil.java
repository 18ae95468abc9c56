package com.obvivex.openapi2;

import android.content.Context;
import android.util.Log;

import org.apache.http.client.methods.HttpRequestBase;

public final class BaseUtil {

	/**
	 * Builds the token that follows "APIV3 " in the Authorization header. Returns null when
	 * session is null or when signing throws.
	 */
	public final static String createrToken(String session, long userId,
			String sid, String app) {
		if (session == null) {
			Log.d((BaseUtil.class).getName(), "session is null");
			return null;
		} else {
			Log.d((BaseUtil.class).getName(), "session is set");
		}

		String token = null;

		// The current time in milliseconds is the nonce, so two tokens built in the same
		// millisecond share it.
		long nonce = System.currentTimeMillis();
		// The signed string runs its keys in alphabetical order with no separators, and device is
		// fixed at 8. The query below repeats the same nonce and device values.
		String canonicalString = String.format("app=%sdevice=%dnonce=%dsid=%s",
				app, 8, nonce, sid);
		Log.d((BaseUtil.class).getName(), canonicalString);

		try {
			String sig = EncryptUtil.HmacSHA1Encrypt(canonicalString, session);

			StringBuilder sb = new StringBuilder();

			sb.append("app=");
			sb.append(app);
			sb.append("&");
			sb.append("sid=");
			sb.append(sid);
			sb.append("&");
			sb.append("nonce=");
			sb.append(nonce);
			sb.append("&");
			sb.append("sig=");
			sb.append(sig);
			sb.append("&");
			sb.append("device=");
			sb.append(8);
			sb.append("&");

			sb.append("uid=");
			sb.append(userId);
			token = sb.toString();
		} catch (Exception e) {

			e.printStackTrace();
		}

		return token;
	}

	/**
	 * Reads session, user id, app id and sid from Setting and delegates.
	 */
	public static final String createrToken(Context context) {
		Setting setting = new Setting(context);
		String session = setting.getUserSession();
		long userId = setting.getUserId();
		String app = setting.getAppId();
		String sid = setting.getSid();

		return createrToken(session, userId, sid, app);
	}

	public static final void setAuthorizationHeader(HttpRequestBase httpRequest, String session, long userId, String sid, String app) {
		String token = createrToken(session, userId, sid, app );
		// A null token leaves the request without an Authorization header instead of failing.
		if (token != null) {
			httpRequest.addHeader("Authorization", "APIV3 " + token);
		}
	}
	
	public static final void setAuthorizationHeader(HttpRequestBase httpRequest, Context context) {
		String token = createrToken(context);
		if (token != null) {
			httpRequest.addHeader("Authorization", "APIV3 " + token);
		}
	}
	
	public final static boolean checkLoginedValidate(Context context){
       Setting setting = new Setting(context);
		
		if (setting != null) {
			return setting.checkLoginedValidate();
		} else {
			return false;
		}
	}
	
	public final static void logout(Context context){
		Setting setting = new Setting(context);
		
		if (setting != null) {
			setting.loginout();
		} 
	}
}
