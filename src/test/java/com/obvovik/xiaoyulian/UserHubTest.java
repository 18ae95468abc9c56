package com.obvovik.xiaoyulian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.obvivex.openapi2.BaseUtil;
import com.obvivex.openapi2.SDKUserManager;
import com.obvovik.xiaoyulian.setting.VodConfig;
import com.obvovik.xiaoyulian.ui.MainTabActivity;
import com.obvovik.xiaoyulian.ui.user.PersonMainActivityNew;
import com.obvovik.xiaoyulian.ui.user.SubUserListAC;
import com.obvovik.xiaoyulian.ui.user.SubUserOpenAC;
import com.obvovik.xiaoyulian.ui.user.SuperUserAC;
import com.obvovik.xiaoyulian.ui.user.UserLoginActivity;
import com.obvovik.xiaoyulian.ui.user.packages.PackageBuyActivity;

/** J16 and J20: the user tab (account hub) and sub-accounts; helpers of the user tab's tests. */
public class UserHubTest extends AppTest {

	static final String PW = "secret1";

	/** A new account on the stand-in, registered through the SDK the app uses. */
	static String account(String name) {
		SDKUserManager m = new SDKUserManager(app());
		m.init(new VodConfig());
		assertEquals(200, m.register(name, PW, name, "").status);
		return name;
	}

	/** The main screen with its user tab selected. */
	static ActivityController<MainTabActivity> main() {
		ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
		c.get().findViewById(R.id.item4).performClick();
		return c;
	}

	static PersonMainActivityNew hub(ActivityController<MainTabActivity> c) {
		return (PersonMainActivityNew) c.get().getLocalActivityManager().getCurrentActivity();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void login(ActivityController<?> c, View entry, String name) throws Exception {
		login(c, entry, name, PW);
	}

	/** Logs in through the login screen that tapping entry opens; screen c is covered meanwhile. */
	static void login(ActivityController<?> c, View entry, String name, String password) throws Exception {
		entry.performClick();
		UserLoginActivity login = next(UserLoginActivity.class);
		((EditText) login.findViewById(R.id.account)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText(password);
		c.pause();
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
		c.resume();
	}

	/** A prepaid card of this worth, issued by the stand-in; its secret has 20 digits. */
	static String card(int yuan) throws Exception {
		String no = String.format("%020d", System.nanoTime());
		stub("/stub/card?no=" + no + "&amount=" + yuan);
		return no;
	}

	static android.app.Dialog dialog() {
		return org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	static long uid() {
		return ((com.obvovik.xiaoyulian.application.XYApplication) app()).getSetting().getUserId();
	}

	/** The texts of the dialog shown last, or "" when none is showing. */
	static String dialogText() {
		android.app.Dialog d = dialog();
		return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
	}

	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		String s = "";
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
			s += texts(((android.view.ViewGroup) v).getChildAt(i));
		return s;
	}

	@Test
	public void hubSendsLoggedOutUserToLoginThenShowsBalance() throws Exception {
		String name = account("hub" + System.nanoTime());
		ActivityController<MainTabActivity> c = main();
		PersonMainActivityNew hub = hub(c);
		assertEquals("未登录", text(hub, R.id.PersonUpdate_UserName));
		assertEquals("--", text(hub, R.id.rechargetext));
		shot(c.get(), "ISSUE5-hub-loggedout");
		hub.findViewById(R.id.packageItem).performClick();
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		login(c, hub.findViewById(R.id.rechargeItem), name);
		waitFor(() -> text(hub, R.id.rechargetext).equals("￥0.00"));
		assertEquals(name, text(hub, R.id.PersonUpdate_UserName));
		assertNotEquals(View.VISIBLE, hub.findViewById(R.id.menberitem).getVisibility());
		shot(c.get(), "ISSUE5-hub");
	}

	/** Like next(type), with the controller that pauses and resumes it. */
	static <T extends Activity> ActivityController<T> open(Class<T> type) {
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup();
	}

	/** Hub → packages → the account line of its header → the screen for this kind of account. */
	static <T extends Activity> ActivityController<T> accountScreen(ActivityController<MainTabActivity> c, Class<T> type)
			throws Exception {
		hub(c).findViewById(R.id.packageItem).performClick();
		PackageBuyActivity buy = next(PackageBuyActivity.class);
		waitFor(() -> text(buy, R.id.menber).equals("初级会员"));
		View account = buy.findViewById(R.id.account);
		waitFor(() -> {
			account.performClick();
			return shadowOf(app()).peekNextStartedActivity() != null;
		});
		return open(type);
	}

	/** Taps the "确定" of the alert shown last. */
	static void ok() {
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String sent(String phone, String key) throws Exception {
		return new JSONObject(stub("/stub/code?phone=" + phone)).getJSONObject("data").getString(key);
	}

	@Test
	public void mainAccountAddsAndRemovesSubAccountsAndASubAccountLeaves() throws Exception {
		ActivityController<MainTabActivity> c = main();
		Activity[] a = PackageBuyTest.subscribeAs(c, 10, "初级会员");
		PackageBuyTest.pay(a[2], null);
		waitFor(() -> dialogText().contains("购买成功"));
		dialog().findViewById(R.id.btn_payment_success).performClick();
		String mainName = text(hub(c), R.id.PersonUpdate_UserName);
		ActivityController<SubUserListAC> list = accountScreen(c, SubUserListAC.class);
		String[] phones = { String.format("13%09d", System.nanoTime() % 1000000000L),
				String.format("15%09d", System.nanoTime() % 1000000000L) };
		for (String p : phones) {
			list.get().findViewById(R.id.btn_creatersubuser).performClick();
			SubUserOpenAC open = next(SubUserOpenAC.class);
			((EditText) open.findViewById(R.id.account)).setText(p);
			open.findViewById(R.id.btn_getverificationcode).performClick();
			waitFor(() -> !open.findViewById(R.id.btn_getverificationcode).isEnabled());
			((EditText) open.findViewById(R.id.txt_verificationcode)).setText(sent(p, "code"));
			shot(open, "ISSUE5-subuser-open");
			open.findViewById(R.id.btnRegister).performClick();
			waitFor(() -> dialogText().contains("恭喜您，子账号添加成功！账号密码已发送到子账号手机上！"));
			ok();
			assertTrue(open.isFinishing());
		}
		list.pause().resume();
		ListView rows = (ListView) list.get().findViewById(R.id.list);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		shot(list.get(), "ISSUE5-subuser-list");
		assertTrue(texts(rows).contains(phones[0]));
		rows.getChildAt(texts(rows).indexOf(phones[0]) == 0 ? 0 : 1).findViewById(R.id.btn_unbinder).performClick();
		dialog().findViewById(R.id.operate).performClick();
		waitFor(() -> rows.getAdapter().getCount() == 1 && !texts(rows).contains(phones[0]));

		// the other sub-account logs in (after the main account logged out), sees its main account and leaves
		BaseUtil.logout(app());
		c.pause().resume();
		login(c, hub(c).findViewById(R.id.PersonUpdate_UserName), phones[1], sent(phones[1], "password"));
		SuperUserAC sup = accountScreen(c, SuperUserAC.class).get();
		waitFor(() -> text(sup, R.id.txt_superInfo).contains(mainName) && text(sup, R.id.txt_superInfo).contains("初级会员"));
		shot(sup, "ISSUE5-superuser");
		sup.findViewById(R.id.btn_unbinder).performClick();
		dialog().findViewById(R.id.operate).performClick();
		waitFor(() -> dialogText().contains("解绑成功!"));
		ok();
		assertTrue(sup.isFinishing());
	}
}
