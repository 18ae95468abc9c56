package com.obvovik.xiaoyulian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.obvovik.xiaoyulian.application.XYApplication;
import com.obvovik.xiaoyulian.ui.InnerWebActivity;
import com.obvovik.xiaoyulian.ui.MainTabActivity;
import com.obvovik.xiaoyulian.ui.activity.activity_find;
import com.obvovik.xiaoyulian.ui.activity.activity_integraltask;
import com.obvovik.xiaoyulian.ui.activity.activity_signin;
import com.obvovik.xiaoyulian.ui.activity.activity_signinlog;
import com.obvovik.xiaoyulian.ui.find.FindActivity;
import com.obvovik.xiaoyulian.ui.user.packages.PackageRechargeActivity;

/** The find tab ("发现"): navigation, search and the companion app's films; sign-in with points. */
public class FindTest extends AppTest {

	static ActivityController<MainTabActivity> main;

	/** The app's start for a returning user, then the tab `item`; answers the tab's screen. */
	static Activity showTab(int item) throws Exception {
		main = launch();
		return tab(main.get(), item);
	}

	/** A new account with a phone number; answers its name (password PW). */
	static String newAccount() {
		String phone = String.format("137%08d", System.nanoTime() / 1000 % 100000000);
		return account("f" + phone, PW, phone);
	}

	/** Logs in on the login screen that the app has just opened; then the tabs come back. */
	static void login(String name) throws Exception {
		logIn(main, name, PW);
	}

	@Test
	public void navigationSearchAndFilms() throws Exception {
		activity_find discover = (activity_find) showTab(R.id.item2);
		waitFor(() -> ((XYApplication) app()).xiaoyuleverifyKey != null);
		clickRow(list(discover, R.id.lv_find), 2, R.id.rl_find);
		FindActivity find = next(FindActivity.class);
		LinearLayout films = (LinearLayout) find.findViewById(R.id.ll_films);
		waitFor(() -> films.getChildCount() == 12);
		waitFor(() -> films.getChildAt(0).findViewById(R.id.i_film_pic).getBackground() instanceof android.graphics.drawable.BitmapDrawable);
		shot(find, "find-navigation");

		// a link of the navigation page, an address, other text
		shadowOf((android.webkit.WebView) find.findViewById(R.id.i_webview)).getWebViewClient()
				.shouldOverrideUrlLoading((android.webkit.WebView) find.findViewById(R.id.i_webview), "http://m.navhome.example/news");
		assertEquals("http://m.navhome.example/news", next(InnerWebActivity.class).getIntent().getStringExtra("url"));
		((EditText) find.findViewById(R.id.et_search_tn)).setText("m.navhome.example");
		find.findViewById(R.id.i_search).performClick();
		assertEquals("http://m.navhome.example", shadowOf(app()).getNextStartedActivity().getStringExtra("url"));
		((EditText) find.findViewById(R.id.et_search_tn)).setText("天气 预报");
		find.findViewById(R.id.i_search).performClick();
		assertTrue(shadowOf(app()).getNextStartedActivity().getStringExtra("url").startsWith("http://m.baidu.com/s?word=%E5%A4%A9%E6%B0%94%20%E9%A2%84%E6%8A%A5&"));

		// the companion app is not installed: it is downloaded from the stand-in and handed to the installer
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		films.getChildAt(0).findViewById(R.id.i_film_pic).performClick();
		dialog().findViewById(R.id.upgrade).performClick();
		waitFor(() -> find.isFinishing());
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);

		// installed and running: a film opens it and is handed to it
		install(COMPANION, COMPANION + ".ui.MainTabActivity");
		running(new ComponentName(COMPANION, COMPANION + ".ui.MainTabActivity"));
		clickRow(list(discover, R.id.lv_find), 2, R.id.rl_find);
		FindActivity again = next(FindActivity.class);
		LinearLayout films2 = (LinearLayout) again.findViewById(R.id.ll_films);
		waitFor(() -> films2.getChildCount() == 12);
		films2.getChildAt(2).findViewById(R.id.i_film_pic).performClick();
		assertEquals(COMPANION + ".ui.MainTabActivity", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("3/10", handedOn());
		again.findViewById(R.id.i_more).performClick();
		assertEquals(COMPANION, shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
	}

	/** Discover -> sign-in (the login screen first); answers the sign-in screen once it knows today's state. */
	static activity_signin signin(activity_find discover) throws Exception {
		clickRow(list(discover, R.id.lv_find), 0, R.id.rl_find);
		activity_signin s = next(activity_signin.class);
		waitFor(() -> s.findViewById(R.id.bt_signin).isEnabled() || text(s, R.id.bt_signin).equals("今日已签到"));
		return s;
	}

	@Test
	public void signInOnceADayWithPointsAndLog() throws Exception {
		String name = newAccount();
		activity_find discover = (activity_find) showTab(R.id.item2);
		clickRow(list(discover, R.id.lv_find), 0, R.id.rl_find);
		login(name);
		activity_signin first = signin(discover), second = signin(discover);
		first.findViewById(R.id.bt_signin).performClick();
		waitFor(() -> dialogText().equals("您已连续签到1次，获得5个积分"));
		waitFor(() -> text(first, R.id.tv_totalpoints).equals("总积分：5"));
		assertEquals("今日已签到", text(first, R.id.bt_signin));
		shot(first, "find-signin");
		// the discover row hears of it
		waitFor(() -> "今日已签到".equals(ReflectionHelpers.<List<com.obvovik.xiaoyulian.model.FindInfo>>getField(discover, "listfind").get(0).getDescription()));

		// a second sign-in the same day, from a screen opened before the first: the stand-in refuses
		ShadowToast.reset();
		second.findViewById(R.id.bt_signin).performClick();
		waitFor(() -> "今天已经签到过了ErrorCode:409".equals(toast()));
		assertEquals("今日已签到", text(signin(discover), R.id.bt_signin));

		// the next day: two days in a row give one point more
		stub("/stub/shift?uid=" + uid() + "&days=1");
		activity_signin tomorrow = signin(discover);
		tomorrow.findViewById(R.id.bt_signin).performClick();
		waitFor(() -> dialogText().equals("您已连续签到2次，获得6个积分"));
		waitFor(() -> text(tomorrow, R.id.tv_total).equals("累计签到2天"));

		// the monthly log: this month, then the month of "yesterday" picked in the month picker
		tomorrow.findViewById(R.id.ll_signlog).performClick();
		activity_signinlog log = next(activity_signinlog.class);
		com.obvovik.widget.jp.JpCalendarView cal = (com.obvovik.widget.jp.JpCalendarView) ((LinearLayout) log.findViewById(R.id.ll_calendar)).getChildAt(0);
		Calendar today = Calendar.getInstance(), yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		waitFor(() -> attended(cal).contains(today.get(Calendar.DATE)));
		shot(log, "find-signinlog");
		tapAt(cal, 20, 10);
		DatePickerDialog picker = (DatePickerDialog) dialog();
		picker.updateDate(yesterday.get(Calendar.YEAR) - 1, yesterday.get(Calendar.MONTH), 1);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> attended(cal).isEmpty() && !log.isFinishing());
		tapAt(cal, 20, 10);
		picker = (DatePickerDialog) dialog();
		picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), 1);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> attended(cal).contains(yesterday.get(Calendar.DATE)));
	}

	@Test
	public void pointTasksRechargeCreditedOnceADay() throws Exception {
		String name = newAccount(), card30 = card(30), card20 = card(20);
		activity_find discover = (activity_find) showTab(R.id.item2);
		clickRow(list(discover, R.id.lv_find), 1, R.id.rl_find);
		login(name);
		clickRow(list(discover, R.id.lv_find), 1, R.id.rl_find);
		activity_integraltask tasks = next(activity_integraltask.class);
		ListView lv = (ListView) tasks.findViewById(R.id.lv_task);
		waitFor(() -> lv.getAdapter().getCount() == 5);
		shot(tasks, "find-tasks");
		clickRow(lv, 0, R.id.bt_gettask);
		PackageRechargeActivity r = next(PackageRechargeActivity.class);
		((EditText) r.findViewById(R.id.secret)).setText(card30);
		tap(r.findViewById(R.id.recharge));
		waitFor(() -> dialogText().equals("您已成功获取充值积分！"));
		dialog().dismiss();
		// a second recharge the same day is not credited again
		((EditText) r.findViewById(R.id.secret)).setText(card20);
		tap(r.findViewById(R.id.recharge));
		waitFor(() -> text(r, R.id.balance).startsWith("￥50"));
		Thread.sleep(1000); // the task's answer (false) shows nothing
		activity_signin s = signin(discover);
		waitFor(() -> text(s, R.id.tv_totalpoints).equals("总积分：30"));
	}

	/** The days that the log's calendar marks. */
	static java.util.Set<Integer> attended(com.obvovik.widget.jp.JpCalendarView cal) {
		java.util.Set<Integer> days = new java.util.HashSet<Integer>();
		for (Map<String, Object> m : ReflectionHelpers.<List<Map<String, Object>>>getField(cal, "list"))
			if (Boolean.TRUE.equals(m.get("attend")))
				days.add((Integer) m.get("day"));
		return days;
	}
}
