/*
 * Runs the account tasks end to end through the app's screens: logging in, registering and
 * resetting a password by SMS code, binding a phone, changing the nickname and password, logging
 * out, and recovering from a session ended on the server. Each test makes its own account through
 * the SDK with fresh numbers from phone() and launches the app. It then walks from screen to
 * screen with next(), which starts the activity the app asked for last. The main tab controller
 * kept in main is paused while another screen covers it and resumed afterwards, so the "Me" tab
 * reloads. Results are checked both on screen and through direct SDK calls.
 */
package com.obvovik.xiaoyulian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import com.obvivex.openapi2.BaseUtil;
import com.obvovik.xiaoyulian.ui.MainTabActivity;
import com.obvovik.xiaoyulian.ui.user.CaptchaActivity;
import com.obvovik.xiaoyulian.ui.user.ModifyNicknameActivity;
import com.obvovik.xiaoyulian.ui.user.ModifySecretActivity;
import com.obvovik.xiaoyulian.ui.user.PersonInformationActivity;
import com.obvovik.xiaoyulian.ui.user.PersonMainActivityNew;
import com.obvovik.xiaoyulian.ui.user.UserInputPINActivity;
import com.obvovik.xiaoyulian.ui.user.UserInputPWActivity;
import com.obvovik.xiaoyulian.ui.user.UserInputPhoneActivity;
import com.obvovik.xiaoyulian.ui.user.UserLoginActivity;

/** The account jobs through the app's screens against the stand-in server. */
public class AccountTest extends AppTest {

	/**
	 * Set by me(); login(), loggedIn() and profile() pause and resume it, so me() must run first.
	 */
	ActivityController<MainTabActivity> main;

	/**
	 * Seeds the numbers from the clock: milliseconds ending in 123456 give 12345600, so runs
	 * started at different moments start apart.
	 */
	static long seq = System.currentTimeMillis() % 1000000 * 100;

	/** A new phone number (the stand-in keeps its accounts for the whole run). */
	static String phone() {
		// Keeps the last eight digits after 139: seq 12345600 yields 13912345600, and seq then
		// moves on, so each call within a run gets a different number.
		return String.format("139%08d", seq++ % 100000000);
	}

	/** The app's start for a returning user, then the "Me" tab. */
	PersonMainActivityNew me() throws Exception {
		main = launch();
		return (PersonMainActivityNew) tab(main.get(), R.id.item4);
	}

	/** Types into a field, which takes the focus as a tap would. */
	static void type(Activity a, int id, String text) {
		EditText e = (EditText) a.findViewById(id);
		e.requestFocus();
		shadowOf(a).setCurrentFocus(e); // Robolectric keeps its own focus for getCurrentFocus
		e.setText(text);
	}

	/** Opens the login screen from the "Me" tab and logs in; answers the screen. */
	UserLoginActivity login(PersonMainActivityNew me, String account, String password) throws Exception {
		// While logged out this view opens the login screen; profile() taps the same view once
		// logged in and gets the profile screen.
		me.findViewById(R.id.PersonUpdate_UserName).performClick();
		// The login screen covers the main screen; loggedIn() resumes it once the login finishes.
		main.pause();
		UserLoginActivity login = next(UserLoginActivity.class);
		type(login, R.id.account, account);
		type(login, R.id.password, password);
		// Returns even when the login fails, so callers check isFinishing() or the error dialog
		// themselves.
		submit(login, R.id.login);
		return login;
	}

	/** The phone screen asks for a code; answers the code screen it opens. */
	static UserInputPINActivity askCode(UserInputPhoneActivity p, String phone) throws Exception {
		type(p, R.id.telephone, phone);
		p.findViewById(R.id.operate).performClick();
		// The code screen starts only after the server answers on another thread, so the looper
		// runs until a start is recorded.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return next(UserInputPINActivity.class);
	}

	/** Taps the button and waits for the reply (the screen's progress dialog closes). */
	static void submit(Activity a, int button) throws Exception {
		a.findViewById(button).performClick();
		// Taken right after the click, so the click must show its progress dialog at once for the
		// wait to follow the right dialog.
		Dialog progress = dialog();
		waitFor(() -> !progress.isShowing());
	}

	static void enterCode(UserInputPINActivity pin, String code) throws Exception {
		// The code field on this screen also has the id telephone.
		type(pin, R.id.telephone, code);
		submit(pin, R.id.operate);
	}

	/** Logs in through the "Me" tab's login screen; answers the tab. */
	PersonMainActivityNew loggedIn(String account, String password) throws Exception {
		PersonMainActivityNew me = me();
		UserLoginActivity login = login(me, account, password);
		assertTrue(login.isFinishing());
		// Resuming lets the "Me" tab refresh for the logged-in account.
		main.resume();
		return me;
	}

	/** The profile screen, opened from the "Me" tab. */
	ActivityController<PersonInformationActivity> profile(PersonMainActivityNew me) {
		me.findViewById(R.id.PersonUpdate_UserName).performClick();
		main.pause();
		return open(PersonInformationActivity.class);
	}

	@Test
	public void logIn() throws Exception {
		String phone = phone(), name = "u" + phone;
		account(name, "secret1", phone);
		PersonMainActivityNew me = me();
		shot(me, "account-me-loggedout");
		UserLoginActivity login = login(me, name, "wrong");
		shot(login, "account-login-wrong");
		// The wrong password brings the server's 403 into the dialog and leaves the screen open.
		assertEquals("用户名或密码错误[403]", dialogText());
		assertFalse(login.isFinishing());
		type(login, R.id.password, "secret1");
		// Clicked without submit(); success is awaited through the screen finishing instead.
		login.findViewById(R.id.login).performClick();
		waitFor(() -> login.isFinishing());
		main.resume();
		// The balance arrives after the resume, and waiting for the currency sign makes sure the
		// tab has refreshed before its name is read.
		waitFor(() -> text(me, R.id.rechargetext).startsWith("￥"));
		assertEquals(name, text(me, R.id.PersonUpdate_UserName));
		assertTrue(BaseUtil.checkLoginedValidate(app()));
		shot(main.get(), "account-me-loggedin");
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		String phone = phone();
		PersonMainActivityNew me = me();
		me.findViewById(R.id.PersonUpdate_UserName).performClick();
		UserLoginActivity login = next(UserLoginActivity.class);
		login.findViewById(R.id.register).performClick();
		UserInputPhoneActivity p = next(UserInputPhoneActivity.class);
		shot(p, "account-register-phone");
		type(p, R.id.telephone, "13" + phone.substring(1)); // a digit typed twice: twelve digits
		p.findViewById(R.id.operate).performClick();
		// The twelve-digit number is rejected with a toast at once, with no waiting.
		assertEquals("请正确输入手机号！", toast());
		UserInputPINActivity pin = askCode(p, phone);
		shot(pin, "account-register-code");
		// A code that was not sent is refused with a toast, and the screen stays.
		enterCode(pin, "000000");
		assertEquals("验证码错误！", toast());
		enterCode(pin, sent(phone, "code"));
		UserInputPWActivity pw = next(UserInputPWActivity.class);
		type(pw, R.id.secret, "pass123");
		type(pw, R.id.confirm, "pass124");
		pw.findViewById(R.id.operate).performClick();
		assertEquals("两次密码输入不一致", toast());
		type(pw, R.id.confirm, "pass123");
		shot(pw, "account-register-password");
		pw.findViewById(R.id.operate).performClick();
		waitFor(() -> pw.isFinishing());
		// A completed sign-up closes the whole chain back through the login screen and leaves the
		// user logged in with the new mobile.
		assertTrue(pin.isFinishing() && p.isFinishing() && login.isFinishing());
		assertTrue(BaseUtil.checkLoginedValidate(app()));
		assertEquals(phone, setting().getUserMobile());
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		String phone = phone();
		account("r" + phone, "old111", phone);
		PersonMainActivityNew me = me();
		me.findViewById(R.id.PersonUpdate_UserName).performClick();
		UserLoginActivity login = next(UserLoginActivity.class);
		login.findViewById(R.id.forget).performClick();
		UserInputPINActivity pin = askCode(next(UserInputPhoneActivity.class), phone);
		String first = sent(phone, "code");
		// Advances the looper clock 61 seconds before reacquire is tapped; the new code is awaited
		// by comparing it with the first.
		idle(61);
		pin.findViewById(R.id.reacquire).performClick();
		waitFor(() -> !first.equals(sent(phone, "code")));
		idle(61);
		// After another 61 seconds the first code is entered and no next screen opens, so only the
		// newest code is accepted.
		enterCode(pin, first);
		assertNull(shadowOf(app()).peekNextStartedActivity());
		// The failure link opens the captcha screen while the code screen stays usable behind it.
		pin.findViewById(R.id.failure).performClick();
		shot(next(CaptchaActivity.class), "account-captcha");
		enterCode(pin, sent(phone, "code"));
		UserInputPWActivity pw = next(UserInputPWActivity.class);
		type(pw, R.id.secret, "new222");
		type(pw, R.id.confirm, "new222");
		shot(pw, "account-reset-password");
		pw.findViewById(R.id.operate).performClick();
		waitFor(() -> pw.isFinishing());
		assertEquals("密码修改成功！请用新密码登录", toast());
		// The reset finishes the code screen but keeps the login screen open, where the phone
		// number then works as the account.
		assertTrue(pin.isFinishing() && !login.isFinishing());
		type(login, R.id.account, phone);
		type(login, R.id.password, "new222");
		login.findViewById(R.id.login).performClick();
		waitFor(() -> login.isFinishing());
	}

	@Test
	public void bindPhoneFromProfile() throws Exception {
		// Two calls give two numbers, one for the name and the other to bind; the account starts
		// with an empty mobile.
		String name = "b" + phone(), phone = phone();
		account(name, "bind11", "");
		PersonInformationActivity info = profile(loggedIn(name, "bind11")).get();
		tap(info.findViewById(R.id.phonebtn));
		UserInputPhoneActivity p = next(UserInputPhoneActivity.class);
		UserInputPINActivity pin = askCode(p, phone);
		shot(pin, "account-bind-code");
		enterCode(pin, sent(phone, "code"));
		waitFor(() -> pin.isFinishing());
		assertTrue(p.isFinishing());
		assertEquals(phone, text(info, R.id.phone));
		// Logging in by the bound number through the SDK shows that the server recorded it.
		assertEquals(200, sdk().loginEx(phone, "bind11").status);
		shot(info, "account-bind-profile");
	}

	@Test
	public void changeNickname() throws Exception {
		String phone = phone();
		account("n" + phone, "nick11", phone);
		ActivityController<PersonInformationActivity> info = profile(loggedIn(phone, "nick11"));
		tap(info.get().findViewById(R.id.signature));
		// The nickname screen covers the profile; resuming the profile afterwards reloads the
		// shown nickname.
		info.pause();
		ModifyNicknameActivity nick = next(ModifyNicknameActivity.class);
		type(nick, R.id.newnickname, "小鱼儿");
		shot(nick, "account-nickname");
		nick.findViewById(R.id.operate).performClick();
		waitFor(() -> nick.isFinishing());
		assertEquals("修改成功", toast());
		info.resume();
		assertEquals("小鱼儿", text(info.get(), R.id.nickname));
		assertEquals("小鱼儿", sdk().getInfoEx(setting().getUserId()).oData.getNick());
		shot(info.get(), "account-nickname-profile");
	}

	@Test
	public void changePassword() throws Exception {
		String phone = phone();
		account("p" + phone, "pass11", phone);
		PersonInformationActivity info = profile(loggedIn(phone, "pass11")).get();
		tap(info.findViewById(R.id.password));
		ModifySecretActivity secret = next(ModifySecretActivity.class);
		type(secret, R.id.oldPW, "wrong1");
		type(secret, R.id.newPW, "pass22");
		type(secret, R.id.confirmPW, "pass22");
		secret.findViewById(R.id.operate).performClick();
		waitFor(() -> toast() != null);
		// The wrong old password comes back as the server's 403 in a toast, and the screen stays
		// for another try.
		assertEquals("原密码错误[403]", toast());
		type(secret, R.id.oldPW, "pass11");
		shot(secret, "account-password");
		secret.findViewById(R.id.operate).performClick();
		waitFor(() -> secret.isFinishing());
		// On success the app stores the new password in its settings, and the server accepts it
		// for login.
		assertEquals("pass22", setting().getPassword());
		assertEquals(200, sdk().loginEx(phone, "pass22").status);
	}

	@Test
	public void logOut() throws Exception {
		String phone = phone();
		account("o" + phone, "out111", phone);
		PersonInformationActivity info = profile(loggedIn(phone, "out111")).get();
		shot(info, "account-profile");
		info.findViewById(R.id.loginout).performClick();
		waitFor(() -> info.isFinishing());
		assertEquals("已成功退出", toast());
		assertFalse(BaseUtil.checkLoginedValidate(app()));
		// Logging out clears the stored user id to 0 and opens the login screen.
		assertEquals(0, setting().getUserId());
		next(UserLoginActivity.class);
	}

	@Test
	public void lostSessionBringsLoginBack() throws Exception {
		String phone = phone();
		account("s" + phone, "lost11", phone);
		loggedIn(phone, "lost11");
		Activity find = tab(main.get(), R.id.item2);
		tab(main.get(), R.id.item4);
		for (int i = 0; i < 2; i++) { // again after logging in anew
			sdk().logout(); // the session ends elsewhere
			main.pause();
			main.resume(); // the "Me" tab asks for the balance
			waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
			assertEquals("登录已失效，请重新登录", toast());
			assertFalse(BaseUtil.checkLoginedValidate(app()));
			assertEquals(0, setting().getUserId());
			UserLoginActivity login = next(UserLoginActivity.class);
			// Only the password is typed, so each round relies on the login screen already holding
			// the account.
			type(login, R.id.password, "lost11");
			// submit() waits for the progress dialog to close, after which the screen has finished
			// and the next round can lose the new session again.
			submit(login, R.id.login);
			assertTrue(login.isFinishing());
		}
		assertFalse(find.isFinishing()); // the 发现 tab survives the lost session
	}
}
