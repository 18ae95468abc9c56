package com.obvovik.xiaoyulian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import com.obvivex.openapi2.BaseUtil;
import com.obvivex.openapi2.JsonResultFinal;
import com.obvivex.openapi2.SDKPayManager;
import com.obvivex.openapi2.SDKUserManager;
import com.obvovik.widget.pullrefresh.ui.PullToRefreshListView;
import com.obvovik.xiaoyulian.application.XYApplication;
import com.obvovik.xiaoyulian.setting.Setting;
import com.obvovik.xiaoyulian.setting.VodConfig;
import com.obvovik.xiaoyulian.ui.LoadActivity;
import com.obvovik.xiaoyulian.ui.MainTabActivity;
import com.obvovik.xiaoyulian.ui.user.UserLoginActivity;

import stubserver.StubServer;

/**
 * Base of the app's tests: the app runs under Robolectric from its manifest against the stand-in server,
 * which stubs/hosts puts on this machine. Also the helpers that tests of several screens share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	static final String PW = "secret1", COMPANION = "com.ikanke.moblienetbar";

	@Before
	public void startServer() throws Exception {
		try {
			StubServer.start();
		} catch (java.net.BindException alreadyRunning) {
			// another sandbox of this JVM started it
		}
	}

	/** Runs the main looper until the condition holds, while the app's threads talk to the server. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(30));
			if (condition.call())
				return;
			Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(30);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets this much time pass on the main looper's clock. */
	public static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
	}

	/** Starts the activity that the app started last, as Android would. */
	public static <T extends Activity> T next(Class<T> type) {
		return open(type).get();
	}

	/** Like next(type), with the controller that pauses and resumes it. */
	public static <T extends Activity> ActivityController<T> open(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Assert.assertNotNull("no activity started", intent);
		Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** A finger's tap in the middle of the view, for the app's views that read touches themselves. */
	public static void tap(View v) {
		tapAt(v, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/** A finger's tap at (x, y) pixels of the view. */
	public static void tapAt(View v, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Draws the screen into target/screens/NAME.png, to be looked at. */
	public static void shot(Activity activity, String name) throws Exception {
		draw(activity.getWindow().getDecorView(), name, View.MeasureSpec.EXACTLY);
	}

	/** Draws a view that is in no activity's window (a dialog, a popup, a notification) into target/screens/NAME.png. */
	public static void shot(View v, String name) throws Exception {
		draw(v, name, View.MeasureSpec.AT_MOST);
	}

	private static void draw(View v, String name, int mode) throws Exception {
		DisplayMetrics d = v.getResources().getDisplayMetrics();
		v.measure(View.MeasureSpec.makeMeasureSpec(d.widthPixels, mode), View.MeasureSpec.makeMeasureSpec(d.heightPixels, mode));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		new File("target/screens").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** A test's own call to the stand-in server (its /stub/... routes). */
	public static String stub(String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.portal.example" + pathAndQuery).openConnection();
		c.setRequestMethod("POST");
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return new String(in.readAllBytes(), "UTF-8");
	}

	/**
	 * A call to the stand-in as the app makes it, signed with the session that the app's login stored;
	 * client names the device (X-CLIENT-ID). POST when form is given. Answers the body, or the Location of a redirect.
	 */
	public static String call(String url, String client, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setRequestProperty("Authorization", "APIV3 " + BaseUtil.createrToken(app()));
		c.setRequestProperty("X-CLIENT-ID", client);
		c.setRequestProperty("User-Agent", "xiaoyulian/1.0;Android/10;Other/Phone;zh");
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		if (c.getResponseCode() / 100 == 3)
			return c.getHeaderField("Location");
		return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), "UTF-8");
	}

	public static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static Setting setting() {
		return ((XYApplication) app()).getSetting();
	}

	static long uid() {
		return setting().getUserId();
	}

	/** The SDK, for the test's own calls with the app's stored login. */
	public static SDKUserManager sdk() {
		SDKUserManager m = new SDKUserManager(app());
		m.init(new VodConfig());
		return m;
	}

	public static SDKPayManager payments() {
		SDKPayManager m = new SDKPayManager(app());
		m.init(new VodConfig());
		return m;
	}

	/** The logged-in user puts a prepaid card on the balance through the SDK (as on another phone). */
	public static JsonResultFinal<SDKPayManager.TradeEx> deposit(String card) throws Exception {
		return payments().deposit(0, 2, android.util.Base64.encodeToString(("key=" + card).getBytes("UTF-8"), android.util.Base64.NO_WRAP));
	}

	/** A new account made through the SDK's sign-up call; answers its name. */
	public static String account(String name, String password, String mobile) {
		Assert.assertEquals(200, sdk().register(name, password, name, mobile).status);
		return name;
	}

	/** A prepaid card of this worth, issued by the stand-in; answers its secret (20 digits). */
	public static String card(int yuan) throws Exception {
		String no = String.format("%020d", System.nanoTime());
		stub("/stub/card?no=" + no + "&amount=" + yuan);
		return no;
	}

	/** Field key ("code", "password") of the last message that the stand-in "sent" to this phone. */
	static String sent(String phone, String key) throws Exception {
		return new JSONObject(stub("/stub/code?phone=" + phone)).getJSONObject("data").getString(key);
	}

	/** The app's start for a returning user (the guide seen): LoadActivity, then the main tab screen. */
	static ActivityController<MainTabActivity> launch() throws Exception {
		setting().setFirstMainTab(true);
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		waitFor(load::isFinishing);
		return open(MainTabActivity.class);
	}

	/** Selects the tab `item` of the main screen; answers the tab's screen. */
	static Activity tab(MainTabActivity main, int item) {
		main.findViewById(item).performClick();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Logs in on the login screen that the app has just opened; screen c, when given, is covered meanwhile. */
	static void logIn(ActivityController<?> c, String name, String password) throws Exception {
		UserLoginActivity login = next(UserLoginActivity.class);
		((EditText) login.findViewById(R.id.account)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText(password);
		if (c != null)
			c.pause();
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
		if (c != null)
			c.resume();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The message (tv_text) of the dialog shown last, "" when none is showing. */
	static String dialogText() {
		Dialog d = dialog();
		TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.tv_text);
		return t == null ? "" : t.getText().toString();
	}

	/** All texts of the dialog shown last, "" when none is showing. */
	static String shown() {
		Dialog d = dialog();
		return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
	}

	/** The texts of the view and its visible descendants, each followed by a space. */
	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		String s = "";
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** Taps the "确定" of the alert shown last. */
	static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Row `pos` of a list as its adapter builds it. */
	static View row(ListView lv, int pos) {
		ListAdapter a = lv.getAdapter();
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		return a.getView(pos, null, lv);
	}

	/** Taps view `id` of row `pos` as the list's adapter builds it. */
	static void clickRow(ListView lv, int pos, int id) {
		row(lv, pos).findViewById(id).performClick();
	}

	/** Another app as the package manager knows it once installed, with its launcher screen `main` unless null. */
	static void install(String pkg, String main) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		shadowOf(app().getPackageManager()).installPackage(p);
		if (main != null)
			launcher(new ComponentName(pkg, main));
	}

	static void launcher(ComponentName c) {
		ShadowPackageManager pm = shadowOf(app().getPackageManager());
		pm.addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(c, f);
	}

	/** Another app runs with screen c on top. */
	static void running(ComponentName c) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = c;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}

	/** "id/command" of the PushModel that the app's last broadcast handed to the companion app. */
	static String handedOn() throws Exception {
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		Intent i = sent.get(sent.size() - 1);
		Assert.assertEquals("com.obvovik.xiaoyule.PUSHRECEIVER " + COMPANION, i.getAction() + " " + i.getPackage());
		JSONObject model = new JSONObject(i.getStringExtra("PushModel"));
		return model.getString("id") + "/" + model.getInt("command");
	}
}
