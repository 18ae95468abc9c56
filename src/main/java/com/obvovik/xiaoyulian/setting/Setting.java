/*
 * Keeps app settings in one SharedPreferences file through typed getters and setters for login,
 * profile, balance, proxy node, error log and per-network connect counts. Every setter goes
 * through put, which picks the editor call from the boxed value's runtime class and commits at
 * once. Every getter reads the file afresh with its own default. A getter must use the type its
 * setter stored: setBalance stores a String, so reading that key with getInt would throw
 * ClassCastException.
 */
package com.obvovik.xiaoyulian.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings in the private preferences file "xiaoyulian_setting". Every getter reads the file,
 * so all instances see the same values.
 */
public class Setting {
	private static final String SAVE_SETTING = "xiaoyulian_setting";
	private static final String ACCOUNT = "account";
	private static final String PASSWORD = "password";
	private static final String REMEMBER_PWD = "rememberPwd";
	private static final String USER_ID = "userId";
	private static final String USERNAME = "username";
	private static final String MOBILE = "mobile";
	private static final String EMAIL = "email";
	private static final String LOGIN_TYPE = "loginType";
	private static final String SIGNATURE = "signature";
	private static final String GENDER = "gender";
	private static final String NICKNAME = "nickname";
	private static final String BALANCE = "balance";
	private static final String ARREARS = "arrears";
	private static final String HAVE_TO_REPAY = "haveToRePay";

	/**
	 * Held for the object's whole life; prefs() looks the file up on each call instead of caching
	 * it.
	 */
	private Context context = null;

	public Setting(Context context) {
		this.context = context;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(SAVE_SETTING, Context.MODE_PRIVATE);
	}

	/**
	 * Integer, Long and Boolean go to the matching typed put, and any other object is stored by
	 * toString. Null removes the key, so later getters return their defaults. setUserId passes a
	 * long, which autoboxes to Long and is stored with putLong, matching the getLong in getUserId.
	 */
	private void put(String key, Object value) {
		SharedPreferences.Editor editor = prefs().edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, value.toString());
		}
		// commit writes synchronously, so the value can be read as soon as this returns.
		editor.commit();
	}

	/**
	 * Gives null when the key is absent, which is what every string getter returns before its
	 * setter has run.
	 */
	private String getString(String key) {
		return prefs().getString(key, null);
	}

	/**
	 * Clears the logged-in user's data. Account and remembered password stay for the login form.
	 */
	public void loginout() {
		// Removes the eleven user keys in one commit. proxyNode, exceptionInfo, the wifi_ counters
		// and the other keys outside this list survive as well.
		prefs().edit().remove(USER_ID).remove(USERNAME).remove(MOBILE).remove(EMAIL).remove(LOGIN_TYPE)
				.remove(SIGNATURE).remove(GENDER).remove(NICKNAME).remove(BALANCE).remove(ARREARS)
				.remove(HAVE_TO_REPAY).commit();
	}

	/**
	 * Both keys go in one commit, so getRememberPwd falls back to -1 and getPassword to null.
	 */
	public void clearRememberPwd() {
		prefs().edit().remove(REMEMBER_PWD).remove(PASSWORD).commit();
	}

	public void setAccount(String account) {
		put(ACCOUNT, account);
	}

	public String getAccount() {
		return getString(ACCOUNT);
	}

	public void setPassword(String password) {
		put(PASSWORD, password);
	}

	public String getPassword() {
		return getString(PASSWORD);
	}

	/**
	 * -1 when never set; the login screens write 2.
	 */
	public int getRememberPwd() {
		return prefs().getInt(REMEMBER_PWD, -1);
	}

	public void setRememberPwd(int value) {
		put(REMEMBER_PWD, value);
	}

	public void setUserId(long userId) {
		put(USER_ID, userId);
	}

	/**
	 * 0 means no user id is stored, which is also the state after loginout.
	 */
	public long getUserId() {
		return prefs().getLong(USER_ID, 0);
	}

	public void setUsername(String username) {
		put(USERNAME, username);
	}

	public void setUserMobile(String mobile) {
		put(MOBILE, mobile);
	}

	public String getUserMobile() {
		return getString(MOBILE);
	}

	public void setUserEmail(String email) {
		put(EMAIL, email);
	}

	public void setUserLoginType(int loginType) {
		put(LOGIN_TYPE, loginType);
	}

	public void setSignature(String signature) {
		put(SIGNATURE, signature);
	}

	public void setUserGender(int gender) {
		put(GENDER, gender);
	}

	public int getUserGender() {
		return prefs().getInt(GENDER, 0);
	}

	public void setNickname(String nickname) {
		put(NICKNAME, nickname);
	}

	public String getNickname() {
		return getString(NICKNAME);
	}

	/**
	 * No setter here writes useravata or userstatus; read through this class alone, they give null
	 * and 0.
	 */
	public String getUseravata() {
		return getString("useravata");
	}

	public int getUserstatus() {
		return prefs().getInt("userstatus", 0);
	}

	public void setBalance(String balance) {
		put(BALANCE, balance);
	}

	public String getBalance() {
		return getString(BALANCE);
	}

	public void setArrears(String arrears) {
		put(ARREARS, arrears);
	}

	public String getArrears() {
		return getString(ARREARS);
	}

	public void setHaveToRePay(boolean haveToRePay) {
		put(HAVE_TO_REPAY, haveToRePay);
	}

	public void setProxyNode(String proxyNode) {
		put("proxyNode", proxyNode);
	}

	public String getProxyNode() {
		return getString("proxyNode");
	}

	/**
	 * JSON array text of AppError; null removes it.
	 */
	public void setExceptionInfo(String exceptionInfo) {
		put("exceptionInfo", exceptionInfo);
	}

	public String getExceptionInfo() {
		return getString("exceptionInfo");
	}

	public void setFirstMainTab(boolean value) {
		put("firstMainTab", value);
	}

	public boolean getFirstMainTab() {
		return prefs().getBoolean("firstMainTab", false);
	}

	public void setIsShowNotification(boolean value) {
		put("isShowNotification", value);
	}

	/**
	 * Counts as on until setIsShowNotification(false) stores otherwise; firstMainTab instead
	 * defaults to false.
	 */
	public boolean getIsShowNotification() {
		return prefs().getBoolean("isShowNotification", true);
	}

	public void setXiaoyuleDownload(String url) {
		put("xiaoyuleDownload", url);
	}

	public String getXiaoyuleDownload() {
		return getString("xiaoyuleDownload");
	}

	public void setAPP_restoreHashCode(int hashCode) {
		put("APP_restoreHashCode", hashCode);
	}

	/**
	 * Adds one to the number of connections made to the network named by key (BSSID + SSID).
	 */
	public void setWifiConnectCount(String key) {
		// Read, add one, write back. The first call stores 1 because the getter's default is 0,
		// and a stored 2 becomes 3. Key "ab" is kept under "wifi_ab".
		put("wifi_" + key, getWifiConnectCount(key) + 1);
	}

	public int getWifiConnectCount(String key) {
		return prefs().getInt("wifi_" + key, 0);
	}
}
