/*
 * Persists the SDK login state and app id in one private SharedPreferences file named by
 * SAVE_SETTING, so the managers can read them across instances and restarts. Each setter writes a
 * single key and commits synchronously. Each getter reopens the preferences and reads the current
 * value, so there is no cached copy to go stale. Missing strings read as null and missing numbers
 * as -1.
 */
package com.obvivex.openapi2;

import android.content.Context;
import android.content.SharedPreferences;

final class Setting {
	private static final String SAVE_SETTING = "IKKSDK_setting";
	private static final String USER_ACCOUNT = "account";
	private static final String USER_PASSWORD = "password";
	private static final String USER_ID = "userId";
	private static final String SID="sid";
	private static final String USER_SESSION = "session";
	private static final String APPID="appId";

	private Context fra_act = null;

	public Setting(Context fra_act) {
		this.fra_act = fra_act;

	}

	/**
	 * The remove and put share one editor, so a single commit writes the new value, and commit
	 * blocks until the write finishes.
	 */
	private void setSetting(String key, String value) {
		SharedPreferences settings = fra_act.getSharedPreferences(
				SAVE_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		editor.putString(key, value);
		editor.commit();
	}

	private void setSetting(String key, int value) {
		SharedPreferences settings = fra_act.getSharedPreferences(SAVE_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		editor.putInt(key, value);
		editor.commit();
	}

	private void setSetting(String key, long value) {
		SharedPreferences settings = fra_act.getSharedPreferences(SAVE_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		editor.putLong(key, value);
		editor.commit();
	}

	public void clear(){
		SharedPreferences settings = fra_act.getSharedPreferences(SAVE_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Drops only the account, session and user id; sid, password and app id stay stored.
	 */
	public void loginout(){
		SharedPreferences settings = fra_act.getSharedPreferences(
				SAVE_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(USER_ACCOUNT);
		editor.remove(USER_SESSION);
		editor.remove(USER_ID);
		editor.commit();
	}

	private String getStringSetting(String key) {
		SharedPreferences settings = fra_act.getSharedPreferences(SAVE_SETTING,
				Context.MODE_PRIVATE);
		return settings.getString(key, null);
	}

	private int getIntSetting(String key) {
		SharedPreferences settings = fra_act.getSharedPreferences(SAVE_SETTING,
				Context.MODE_PRIVATE);
		// -1 marks a numeric key that was never stored.
		return settings.getInt(key, -1);
	}

	private long getLongSetting(String key) {
		SharedPreferences settings = fra_act.getSharedPreferences(SAVE_SETTING,
				Context.MODE_PRIVATE);
		return settings.getLong(key, -1);
	}


	public void setAccount(String user) {
		setSetting(USER_ACCOUNT, user);
	}

	public String getAccount() {
		return getStringSetting(USER_ACCOUNT);
	}

	public void setPassword(String pass) {
		setSetting(USER_PASSWORD, pass);
	}

	public String getPassword() {
		return getStringSetting(USER_PASSWORD);
	}
	
	public void setUserId(long user_id) {
		setSetting(USER_ID, user_id);
	}

	public long getUserId() {
		return getLongSetting(USER_ID);
	}
	public void setSid(String sid) {
		setSetting(SID, sid);
	}

	public String getSid() {
		return getStringSetting(SID);
	}
	
	
	public void setSession(String session) {
		setSetting(USER_SESSION, session);
	}

	public String getUserSession() {
		return getStringSetting(USER_SESSION);
	}
	
	public void setAppId(String appid) {
		setSetting(APPID, appid);
	}

	public String getAppId() {
		return getStringSetting(APPID);
	}
	
	/**
	 * True only when a positive user id, a non-empty account and a non-empty session are all
	 * stored. For example, after loginout the id reads -1 and the result is false even though sid
	 * is still set.
	 */
	public  boolean checkLoginedValidate(){
    	return getUserId()>0 && getAccount()!=null && getAccount().length()>0 
    			&& getUserSession()!=null && getUserSession().length()>0;
    }
}
