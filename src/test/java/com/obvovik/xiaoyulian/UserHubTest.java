/*
 * Covers the user tab and sub-accounts, and provides main(), hub(), login() and accountScreen(),
 * which other test classes import statically. main() launches the app and selects the user tab,
 * hub() reads that tab's screen, and accountScreen() goes from the hub through the packages screen
 * to the account screen matching the logged-in account. One test logs in from a logged-out hub and
 * sees the balance appear. The other has a member account add two sub-accounts by SMS code and
 * remove one, then lets the remaining sub-account log in and unbind itself.
 */
package com.obvovik.xiaoyulian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.obvivex.openapi2.BaseUtil;
import com.obvovik.xiaoyulian.ui.MainTabActivity;
import com.obvovik.xiaoyulian.ui.user.PersonMainActivityNew;
import com.obvovik.xiaoyulian.ui.user.SubUserListAC;
import com.obvovik.xiaoyulian.ui.user.SubUserOpenAC;
import com.obvovik.xiaoyulian.ui.user.SuperUserAC;
import com.obvovik.xiaoyulian.ui.user.UserLoginActivity;
import com.obvovik.xiaoyulian.ui.user.packages.PackageBuyActivity;

/** The user tab (account hub) and sub-accounts; helpers of the user tab's tests. */
public class UserHubTest extends AppTest {

	/** The main screen with its user tab selected. */
	static ActivityController<MainTabActivity> main() throws Exception {
		ActivityController<MainTabActivity> c = launch();
		tab(c.get(), R.id.item4);
		return c;
	}

	static PersonMainActivityNew hub(ActivityController<MainTabActivity> c) {
		// The tabs are hosted by MainTabActivity's LocalActivityManager, so its current activity
		// is the user tab only while item4 is selected; with another tab selected the cast fails.
		return (PersonMainActivityNew) c.get().getLocalActivityManager().getCurrentActivity();
	}

	/** Logs in (password PW) through the login screen that tapping entry opens; screen c is covered meanwhile. */
	static void login(ActivityController<?> c, View entry, String name) throws Exception {
		entry.performClick();
		logIn(c, name, PW);
	}

	@Test
	public void hubSendsLoggedOutUserToLoginThenShowsBalance() throws Exception {
		// The nanoTime suffix keeps the account name unique across runs against the same server.
		String name = account("hub" + System.nanoTime(), PW, "");
		ActivityController<MainTabActivity> c = main();
		PersonMainActivityNew hub = hub(c);
		assertEquals("未登录", text(hub, R.id.PersonUpdate_UserName));
		assertEquals("--", text(hub, R.id.rechargetext));
		shot(c.get(), "user-hub-loggedout");
		hub.findViewById(R.id.packageItem).performClick();
		// Only the start of the login screen is checked here; the screen is not driven, and the
		// recharge item is used for the real login below.
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		login(c, hub.findViewById(R.id.rechargeItem), name);
		// The balance starts as "--" and is filled in after the login, so it is polled until the
		// new account's zero balance shows.
		waitFor(() -> text(hub, R.id.rechargetext).equals("￥0.00"));
		assertEquals(name, text(hub, R.id.PersonUpdate_UserName));
		assertNotEquals(View.VISIBLE, hub.findViewById(R.id.menberitem).getVisibility());
		shot(c.get(), "user-hub");
	}

	/** Hub → packages → the account line of its header → the screen for this kind of account. */
	static <T extends Activity> ActivityController<T> accountScreen(ActivityController<MainTabActivity> c, Class<T> type)
			throws Exception {
		hub(c).findViewById(R.id.packageItem).performClick();
		PackageBuyActivity buy = next(PackageBuyActivity.class);
		// The header shows the membership level once it has loaded; because of this wait,
		// accountScreen expects a member account, such as one made by PackageBuyTest.member.
		waitFor(() -> text(buy, R.id.menber).equals("初级会员"));
		View account = buy.findViewById(R.id.account);
		// The account line is tapped again on each poll until some activity start is queued; peek
		// leaves that intent in place for open(type).
		waitFor(() -> {
			account.performClick();
			return shadowOf(app()).peekNextStartedActivity() != null;
		});
		return open(type);
	}

	@Test
	public void mainAccountAddsAndRemovesSubAccountsAndASubAccountLeaves() throws Exception {
		ActivityController<MainTabActivity> c = main();
		PackageBuyTest.member(c);
		String mainName = text(hub(c), R.id.PersonUpdate_UserName);
		ActivityController<SubUserListAC> list = accountScreen(c, SubUserListAC.class);
		// Each number is a two-digit prefix plus nine digits from nanoTime, eleven digits in all;
		// for example, a remainder of 123 gives "13000000123".
		String[] phones = { String.format("13%09d", System.nanoTime() % 1000000000L),
				String.format("15%09d", System.nanoTime() % 1000000000L) };
		for (String p : phones) {
			list.get().findViewById(R.id.btn_creatersubuser).performClick();
			SubUserOpenAC open = next(SubUserOpenAC.class);
			((EditText) open.findViewById(R.id.account)).setText(p);
			open.findViewById(R.id.btn_getverificationcode).performClick();
			// The code button turning disabled marks that the code request went out; sent(p,
			// "code") then reads the code delivered to that phone.
			waitFor(() -> !open.findViewById(R.id.btn_getverificationcode).isEnabled());
			((EditText) open.findViewById(R.id.txt_verificationcode)).setText(sent(p, "code"));
			shot(open, "user-subuser-open");
			open.findViewById(R.id.btnRegister).performClick();
			waitFor(() -> shown().contains("恭喜您，子账号添加成功！账号密码已发送到子账号手机上！"));
			ok();
			assertTrue(open.isFinishing());
		}
		list.pause().resume();
		ListView rows = (ListView) list.get().findViewById(R.id.list);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		shot(list.get(), "user-subuser-list");
		assertTrue(texts(rows).contains(phones[0]));
		// The list's order is not fixed, so the row of phones[0] is picked by its index among the
		// two row texts.
		rows.getChildAt(texts(rows).indexOf(phones[0]) == 0 ? 0 : 1).findViewById(R.id.btn_unbinder).performClick();
		dialog().findViewById(R.id.operate).performClick();
		waitFor(() -> rows.getAdapter().getCount() == 1 && !texts(rows).contains(phones[0]));

		// the other sub-account logs in (after the main account logged out), sees its main account and leaves
		BaseUtil.logout(app());
		c.pause().resume();
		hub(c).findViewById(R.id.PersonUpdate_UserName).performClick();
		logIn(c, phones[1], sent(phones[1], "password"));
		SuperUserAC sup = accountScreen(c, SuperUserAC.class).get();
		// A sub-account's screen names its main account and that account's membership level.
		waitFor(() -> text(sup, R.id.txt_superInfo).contains(mainName) && text(sup, R.id.txt_superInfo).contains("初级会员"));
		shot(sup, "user-superuser");
		sup.findViewById(R.id.btn_unbinder).performClick();
		dialog().findViewById(R.id.operate).performClick();
		waitFor(() -> shown().contains("解绑成功!"));
		ok();
		assertTrue(sup.isFinishing());
	}
}
