package com.obvovik.xiaoyulian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.obvivex.openapi2.SDKUserManager;
import com.obvovik.widget.pullrefresh.ui.PullToRefreshListView;
import com.obvovik.xiaoyulian.application.XYApplication;
import com.obvovik.xiaoyulian.setting.VodConfig;
import com.obvovik.xiaoyulian.ui.InnerWebActivity;
import com.obvovik.xiaoyulian.ui.LoadActivity;
import com.obvovik.xiaoyulian.ui.MainTabActivity;
import com.obvovik.xiaoyulian.ui.activity.activity_find;
import com.obvovik.xiaoyulian.ui.activity.activity_integraltask;
import com.obvovik.xiaoyulian.ui.activity.activity_signin;
import com.obvovik.xiaoyulian.ui.activity.activity_signinlog;
import com.obvovik.xiaoyulian.ui.find.FindActivity;
import com.obvovik.xiaoyulian.ui.user.UserLoginActivity;
import com.obvovik.xiaoyulian.ui.user.packages.PackageRechargeActivity;

/** The find tab ("发现"): navigation, search and the companion app's films (J22); sign-in with points (J24c). */
public class FindTest extends AppTest {

	static final String COMPANION = "com.ikanke.moblienetbar";
	static ActivityController<MainTabActivity> main;

	/** The app's start for a returning user, then the tab `item`; answers the tab's screen. */
	static Activity tab(int item) throws Exception {
		((XYApplication) app()).getSetting().setFirstMainTab(true);
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		waitFor(() -> load.isFinishing());
		main = Robolectric.buildActivity(MainTabActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
		main.get().findViewById(item).performClick();
		return main.get().getLocalActivityManager().getCurrentActivity();
	}

	/** A new account through the SDK's sign-up call; answers its name (password "secret1"). */
	static String account() {
		String phone = String.format("137%08d", System.nanoTime() / 1000 % 100000000);
		SDKUserManager m = new SDKUserManager(app());
		m.init(new VodConfig());
		assertEquals(200, m.register("f" + phone, "secret1", "f" + phone, phone).status);
		return "f" + phone;
	}

	/** Logs in on the login screen that the app has just opened; then the tabs come back. */
	static void login(String name) throws Exception {
		main.pause();
		UserLoginActivity login = next(UserLoginActivity.class);
		((EditText) login.findViewById(R.id.account)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText("secret1");
		login.findViewById(R.id.login).performClick();
		waitFor(() -> login.isFinishing());
		main.resume();
	}

	/** Taps view `id` of row `pos` as the list's adapter builds it. */
	static void row(ListView lv, int pos, int id) {
		android.widget.ListAdapter a = lv.getAdapter();
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		a.getView(pos, null, lv).findViewById(id).performClick();
	}

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.tv_text);
		return t == null ? "" : t.getText().toString();
	}

	static long uid() {
		return ((XYApplication) app()).getSetting().getUserId();
	}

	/** The companion app as Android's package manager (the host) knows it once it is installed. */
	static void installCompanion() {
		PackageInfo p = new PackageInfo();
		p.packageName = COMPANION;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = COMPANION;
		shadowOf(app().getPackageManager()).installPackage(p);
		ComponentName home = new ComponentName(COMPANION, COMPANION + ".ui.MainTabActivity");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(home);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(home, f);
	}

	@Test
	public void navigationSearchAndFilms() throws Exception {
		activity_find discover = (activity_find) tab(R.id.item2);
		waitFor(() -> ((XYApplication) app()).xiaoyuleverifyKey != null);
		row(list(discover, R.id.lv_find), 2, R.id.rl_find);
		FindActivity find = next(FindActivity.class);
		LinearLayout films = (LinearLayout) find.findViewById(R.id.ll_films);
		waitFor(() -> films.getChildCount() == 12);
		waitFor(() -> films.getChildAt(0).findViewById(R.id.i_film_pic).getBackground() instanceof android.graphics.drawable.BitmapDrawable);
		shot(find, "issue7-navigation");

		// a link of the navigation page, an address, other text
		shadowOf((android.webkit.WebView) find.findViewById(R.id.i_webview)).getWebViewClient()
				.shouldOverrideUrlLoading((android.webkit.WebView) find.findViewById(R.id.i_webview), "http://m.navhome.example/news");
		assertEquals("http://m.navhome.example/news", next(InnerWebActivity.class).getIntent().getStringExtra("url"));
		((EditText) find.findViewById(R.id.et_search_tn)).setText("m.navhome.example");
		find.findViewById(R.id.i_search).performClick();
		assertEquals("http://m.navhome.example", shadowOf(app()).getNextStartedActivity().getStringExtra("url"));
		((EditText) find.findViewById(R.id.et_search_tn)).setText("天气 预报");
		find.findViewById(R.id.i_search).performClick();
		assertTrue(shadowOf(app()).getNextStartedActivity().getStringExtra("url").startsWith("http://m.baidu.com/s?word=天气 预报"));

		// the companion app is not installed: it is downloaded from the stand-in and handed to the installer
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		films.getChildAt(0).findViewById(R.id.i_film_pic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.upgrade).performClick();
		waitFor(() -> find.isFinishing());
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);

		// installed and running: a film opens it and is handed to it
		installCompanion();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(COMPANION, COMPANION + ".ui.MainTabActivity");
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
		row(list(discover, R.id.lv_find), 2, R.id.rl_find);
		FindActivity again = next(FindActivity.class);
		LinearLayout films2 = (LinearLayout) again.findViewById(R.id.ll_films);
		waitFor(() -> films2.getChildCount() == 12);
		films2.getChildAt(2).findViewById(R.id.i_film_pic).performClick();
		assertEquals(COMPANION + ".ui.MainTabActivity", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		Intent push = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
		assertEquals("com.obvovik.xiaoyule.PUSHRECEIVER", push.getAction());
		assertEquals(COMPANION, push.getPackage());
		org.json.JSONObject model = new org.json.JSONObject(push.getStringExtra("PushModel"));
		assertEquals("3", model.getString("id"));
		assertEquals(10, model.getInt("command"));
		again.findViewById(R.id.i_more).performClick();
		assertEquals(COMPANION, shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
	}

	/** Discover -> sign-in (the login screen first); answers the sign-in screen once it knows today's state. */
	static activity_signin signin(activity_find discover) throws Exception {
		row(list(discover, R.id.lv_find), 0, R.id.rl_find);
		activity_signin s = next(activity_signin.class);
		waitFor(() -> s.findViewById(R.id.bt_signin).isEnabled() || text(s, R.id.bt_signin).equals("今日已签到"));
		return s;
	}

	@Test
	public void signInOnceADayWithPointsAndLog() throws Exception {
		String name = account();
		activity_find discover = (activity_find) tab(R.id.item2);
		row(list(discover, R.id.lv_find), 0, R.id.rl_find);
		login(name);
		activity_signin first = signin(discover), second = signin(discover);
		first.findViewById(R.id.bt_signin).performClick();
		waitFor(() -> dialogText().equals("您已连续签到1次，获得5个积分"));
		waitFor(() -> text(first, R.id.tv_totalpoints).equals("总积分：5"));
		assertEquals("今日已签到", text(first, R.id.bt_signin));
		shot(first, "issue7-signin");
		// the discover row hears of it
		waitFor(() -> "今日已签到".equals(ReflectionHelpers.<List<com.obvovik.xiaoyulian.model.FindInfo>>getField(discover, "listfind").get(0).getDescription()));

		// a second sign-in the same day, from a screen opened before the first: the stand-in refuses
		ShadowToast.reset();
		second.findViewById(R.id.bt_signin).performClick();
		waitFor(() -> "今天已经签到过了ErrorCode:409".equals(ShadowToast.getTextOfLatestToast()));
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
		shot(log, "issue7-signinlog");
		long t = android.os.SystemClock.uptimeMillis();
		cal.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 10, 0));
		cal.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 20, 10, 0));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(yesterday.get(Calendar.YEAR) - 1, yesterday.get(Calendar.MONTH), 1);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> attended(cal).isEmpty() && !log.isFinishing());
		cal.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 10, 0));
		cal.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 20, 10, 0));
		picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), 1);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> attended(cal).contains(yesterday.get(Calendar.DATE)));
	}

	@Test
	public void pointTasksRechargeCreditedOnceADay() throws Exception {
		String name = account(), card30 = card(30), card20 = card(20);
		activity_find discover = (activity_find) tab(R.id.item2);
		row(list(discover, R.id.lv_find), 1, R.id.rl_find);
		login(name);
		row(list(discover, R.id.lv_find), 1, R.id.rl_find);
		activity_integraltask tasks = next(activity_integraltask.class);
		ListView lv = (ListView) tasks.findViewById(R.id.lv_task);
		waitFor(() -> lv.getAdapter().getCount() == 5);
		shot(tasks, "issue7-tasks");
		row(lv, 0, R.id.bt_gettask);
		PackageRechargeActivity r = next(PackageRechargeActivity.class);
		((EditText) r.findViewById(R.id.secret)).setText(card30);
		tap(r.findViewById(R.id.recharge));
		waitFor(() -> dialogText().equals("您已成功获取充值积分！"));
		ShadowDialog.getLatestDialog().dismiss();
		// a second recharge the same day is not credited again
		((EditText) r.findViewById(R.id.secret)).setText(card20);
		tap(r.findViewById(R.id.recharge));
		waitFor(() -> text(r, R.id.balance).startsWith("￥50"));
		Thread.sleep(1000); // the task's answer (false) shows nothing
		activity_signin s = signin(discover);
		waitFor(() -> text(s, R.id.tv_totalpoints).equals("总积分：30"));
	}

	/** A prepaid card of this worth that the stand-in issues; answers its secret. */
	static String card(int yuan) throws Exception {
		String no = String.format("%020d", System.nanoTime());
		stub("/stub/card?no=" + no + "&amount=" + yuan);
		return no;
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
