/*
 * Drives the connection screen's tools end to end. Each test describes the nearby networks with
 * air and starts ConnectActivity through on. It then taps points of the header or of the speed
 * gauge and follows the screen each tap opens. The header view is read from the screen by
 * reflection and kept in a field, so on must run before any touch on it. The gauge's buttons and
 * its chat icon are found by density-scaled offsets from its centre. Results are checked through
 * fields, drawn pixels, texts and screenshots.
 */
package com.obvovik.xiaoyulian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import com.obvovik.xiaoyulian.ui.CheckInternetActivity;
import com.obvovik.xiaoyulian.ui.home.ConnectActivity;
import com.obvovik.xiaoyulian.ui.home.Home_cheack_report_Activity;
import com.obvovik.xiaoyulian.ui.home.JpSpeedView;
import com.obvovik.xiaoyulian.ui.home.SecurityActivity;
import com.obvovik.xiaoyulian.ui.home.SpeedActivity;
import com.obvovik.xiaoyulian.ui.user.PersonMainActivityNew;
import com.obvovik.xiaoyulian.ui.user.about.SettingActivity;

/** Security check, speed test and report, diagnosis. */
public class NetworkToolsTest extends NetworkTest {

	/**
	 * Filled by on: c holds the ConnectActivity returned by start, and header the view in its
	 * headerView field, which the touch offsets are measured against.
	 */
	ConnectActivity c;
	View header;

	/**
	 * air has to run before start so the screen's first scan already sees these networks; each
	 * string gives a name, a BSSID, a signal level and, where present, a password.
	 */
	void on(String... aps) throws Exception {
		air(aps);
		c = start();
		header = ReflectionHelpers.getField(c, "headerView");
	}

	@Test
	public void securityCheck() throws Exception {
		// Shop is described without a password and Cafe with one; the test expects the first to be
		// flagged as possibly risky and the second to be reported safe.
		on("Shop/0a:00:00:00:00:03/-70", "Cafe/0a:00:00:00:00:02/-60/coffee123");
		tapRow(c, "Shop");
		waitFor(() -> state(c) == 8);
		touch(header, 60, -30); // 安全
		SecurityActivity s = next(SecurityActivity.class);
		idle(4);
		assertEquals("可能存在风险", text(s, R.id.state));
		shot(s, "network-risk");

		connect(c, "Cafe", "coffee123");
		waitFor(() -> state(c) == 8 && rows(c).startsWith("已连接的WiFi [Cafe]"));
		touch(header, 60, -30);
		// The second tap on the same header point is checked through the started intent rather
		// than the screen: on Cafe it carries isSafe set to true.
		assertTrue(shadowOf(app()).getNextStartedActivity().getBooleanExtra("isSafe", false));
	}

	/** Taps the gauge's button: "start", "cancel", or with dx (dp) one of the pills beside. */
	static void gauge(JpSpeedView g, float dx) {
		// The button row sits 70 dp below the centre; at density 2 on a 720×1000 view with dx -60,
		// the tap lands at (240, 640).
		float d = g.getResources().getDisplayMetrics().density;
		tapAt(g, g.getWidth() / 2f + dx * d, g.getHeight() / 2f + 70 * d);
	}

	/** On the Cafe network, the header's speed button opens the speed test; answers its gauge, started. */
	JpSpeedView speedTest() throws Exception {
		on("Cafe/0a:00:00:00:00:02/-60/coffee123");
		connect(c, "Cafe", "coffee123");
		waitFor(() -> state(c) == 8);
		touch(header, -60, -30); // 网速
		JpSpeedView g = (JpSpeedView) next(SpeedActivity.class).findViewById(R.id.speedview);
		gauge(g, 0); // 开始测速
		return g;
	}

	@Test
	public void speedTestGoesOnPastTheFirstFileAndTellsTheHeader() throws Exception {
		JpSpeedView g = speedTest();
		SpeedActivity s = (SpeedActivity) g.getContext();
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)); // only Back ends the test
		// 4 << 20 is 4,194,304 bytes, so the wait lasts until the running total in allCurrySize
		// passes 4 MiB.
		waitFor(() -> (long) ReflectionHelpers.getField(s, "allCurrySize") > 4 << 20);
		gauge(g, 0); // 取消测速
		// A second tap on the centre cancels, and isTest turning false marks the run as ended
		// before the drawing is checked.
		waitFor(() -> !(boolean) ReflectionHelpers.getField(g, "isTest"));
		shot(s, "network-speed");
		chatIcon(g, R.drawable.home_speed_chat_select); // any speed measured lights chat
		s.findViewById(R.id.btn_topmenu_left).performClick();
		back(s);
		// After the speed screen closes, the header's own speed field must equal the gauge's final
		// speed, so the result reaches the header.
		assertEquals(g.getSpeed(), ReflectionHelpers.getField(header, "speed"));
	}

	/** The gauge's first category icon, chat, shows this drawable. */
	static void chatIcon(JpSpeedView g, int id) {
		// Renders the gauge as it draws now and compares one pixel: the icon's centre against the
		// point 105 dp left of and 140 dp below the gauge's centre, which is 210 px left and 280
		// px down at density 2.
		Bitmap shown = Bitmap.createBitmap(g.getWidth(), g.getHeight(), Bitmap.Config.ARGB_8888);
		g.draw(new Canvas(shown));
		Bitmap icon = BitmapFactory.decodeResource(g.getResources(), id);
		float d = g.getResources().getDisplayMetrics().density;
		assertEquals(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2),
				shown.getPixel((int) (g.getWidth() / 2 - 105 * d), (int) (g.getHeight() / 2 + 140 * d)));
	}

	@Test
	public void slowSpeedIsReported() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// ShadowStatFs counts 4096-byte blocks: 2,097,152 blocks make 8 GiB and 1,042,432 free
		// ones make about 3.98 GiB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8 << 18, (4072 << 8), (4072 << 8)); // 3.98 of 8 GiB free
		JpSpeedView g = speedTest();
		gauge(g, 0); // cancelled before a byte came: 0K/s, "很慢"
		waitFor(() -> !(boolean) ReflectionHelpers.getField(g, "isTest"));
		shot((SpeedActivity) g.getContext(), "network-slow");
		chatIcon(g, R.drawable.home_speed_chat_normal); // nothing measured lights no category
		gauge(g, -60); // 我要报告
		Home_cheack_report_Activity r = next(Home_cheack_report_Activity.class);
		// 3.98 GiB shows as 3.9G, so the free figure is cut to one decimal rather than rounded.
		assertEquals("3.9G/8.0G", text(r, R.id.sd_text));
		((EditText) r.findViewById(R.id.content_text)).setText("慢");
		r.findViewById(R.id.submit_report_btn).performClick();
		waitFor(() -> shown().contains("提交成功"));
		shot(r, "network-report");
	}

	@Test
	public void diagnosisOnAXiaoyuNetwork() throws Exception {
		on("xiaoyu-hall/0a:00:00:00:00:01/-50");
		tapRow(c, "xiaoyu-hall");
		waitFor(() -> shown().contains("需登录"));
		// Tapping this network brings a dialog asking for login; it is cancelled so the tab bar
		// can be used.
		dialog().findViewById(R.id.cancel).performClick();
		main.findViewById(R.id.item4).performClick();
		// The user tab lives in the main screen's LocalActivityManager, so its activity is looked
		// up there by class name rather than through next.
		PersonMainActivityNew me = (PersonMainActivityNew) main.getLocalActivityManager().getActivity(PersonMainActivityNew.class.getName());
		me.findViewById(R.id.settingItem).performClick();
		next(SettingActivity.class).findViewById(R.id.check).performClick();
		CheckInternetActivity d = next(CheckInternetActivity.class);
		waitFor(() -> text(d, R.id.check_wifi_txt).equals("已连接到XiaoYu WiFi\n一切正常"));
		shot(d, "network-diagnosis");
		line("none"); // the line goes down
		// check_btn runs the diagnosis again against the dead line, and the text turns into the
		// failure message.
		d.findViewById(R.id.check_btn).performClick();
		waitFor(() -> text(d, R.id.check_wifi_txt).equals("检测网络有问题,请稍候再试。"));
		shot(d, "network-diagnosis-dead-line");
	}
}
