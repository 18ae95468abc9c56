/*
 * Drives KKSDK's login dialog through SdkCase's helpers and reads each result from the lines
 * SdkExampleActivity records. A wrong password shows a message and no callback, while the right
 * one reports status 200 with a numeric uid and a sid, and reopening the dialog shows the last
 * credentials. Quick register shows a generated account that logs in to the same uid and sid, and
 * registering a taken name is refused. The update check must return the version the server lists
 * for the app.
 */
package com.obvovik.xiaoyulian.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import com.obvivex.openapi2.AppUpdate;
import com.obvivex.openapi2.JsonResultFinal;
import com.obvivex.openapi2.KKSDK;
import com.obvivex.openapi2.SDKAPPStartupManager;
import com.obvovik.xiaoyulian.setting.VodConfig;

/** Login, quick register and register through KKSDK's dialogs, and the update check. */
public class SdkAccountTest extends SdkCase {

	@Test
	public void l1LoginWrongPasswordThenRight() throws Exception {
		String name = account();
		KKSDK.defalutSDK().login(ex, ex);
		shotDialog("sdk-login");
		type("edit_username", name);
		type("edit_password", "wrong");
		click("btn_login");
		waitForMessage("用户名或密码错误");
		// A failed login answers with a message box and no callback.
		assertTrue(ex.heard.isEmpty());
		type("edit_password", "pw1234");
		click("btn_login");
		waitHeard(1);
		// The sid is digits, a colon and 32 hex characters.
		assertTrue(ex.heard.get(0), ex.heard.get(0).matches("login 200 uid=\\d+ sid=\\d+:[0-9a-f]{32}"));
		assertEquals("登录成功！", toast());
		KKSDK.defalutSDK().login(ex, ex);
		assertEquals(name, text("edit_username"));
		assertEquals("pw1234", text("edit_password"));
	}

	@Test
	public void l2QuickRegisterShowsAccountThatLogsIn() throws Exception {
		KKSDK.defalutSDK().login(ex, ex);
		click("btn_quickregister");
		waitHeard(1);
		assertTrue(ex.heard.get(0).startsWith("login 200 uid="));
		String shown = message();
		shotDialog("sdk-quickregister");
		// The quick-registered name is "xy" plus digits, and the password is at least six word
		// characters.
		assertTrue(shown, shown.matches("账号: xy\\d+\n密码: \\w{6,}"));
		KKSDK.defalutSDK().login(ex, ex);
		assertEquals(shown, "账号: " + text("edit_username") + "\n密码: " + text("edit_password"));
		click("btn_login");
		waitHeard(2);
		// Logging in with the shown credentials yields a line identical to the quick register's,
		// so the uid and sid are the same.
		assertEquals(ex.heard.get(0), ex.heard.get(1));
	}

	@Test
	public void l3RegisterThenLogin() throws Exception {
		KKSDK.defalutSDK().login(ex, ex);
		click("tab_register");
		shotDialog("sdk-register");
		String name = "reg" + System.nanoTime() % 100000;
		type("edit_username", name);
		type("edit_password", "secret9");
		click("btn_register");
		waitFor(() -> v("btn_login") != null);
		assertEquals("注册成功！", toast());
		assertEquals(name, text("edit_username"));
		click("btn_login");
		waitHeard(1);
		assertTrue(ex.heard.get(0).startsWith("login 200"));
		KKSDK.defalutSDK().login(ex, ex);
		click("tab_register");
		type("edit_username", name);
		type("edit_password", "other");
		click("btn_register");
		// The same name registered a second time is refused, even with another password.
		waitForMessage("该账号已被注册");
	}

	@Test
	public void s1CheckAppUpdateGivesNewestVersion() throws Exception {
		JSONObject newest = new JSONObject(stub("/report/update?app=xiaoyulian")).getJSONObject("data");
		SDKAPPStartupManager m = new SDKAPPStartupManager(ex);
		m.init(new VodConfig());
		JsonResultFinal<AppUpdate> u = m.checkAppUpdate(1);
		assertEquals(200, u.status);
		// Each field of the update must match the server's own listing fetched above.
		assertEquals(newest.getInt("versionCode"), u.oData.getVersionNumber());
		assertEquals(newest.getString("versionName"), u.oData.getVersionName());
		assertEquals(newest.getString("downUrl"), u.oData.getUrl());
	}
}
