/*
 * Exercises the network list of the connection screen and what hangs off it. Each test describes
 * the air, starts ConnectActivity and then connects, toggles the radio, opens details or reads the
 * notification, waiting on rows, state and texts. The helpers newestError and sentLogs read the
 * stored error log through setting and the reports stub. The error test uses them to observe its
 * four probes and the upload at the next start.
 */
package com.obvovik.xiaoyulian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.obvivex.openapi2.DeviceUtil;
import com.obvovik.xiaoyulian.model.AppError;
import com.obvovik.xiaoyulian.setting.Setting;
import com.obvovik.xiaoyulian.ui.home.ConnectActivity;
import com.obvovik.xiaoyulian.ui.home.Home_wifi_detailActivity;

/** The nearby networks, the radio switch, connecting, forgetting, details, the notification. */
public class NetworkWifiTest extends NetworkTest {

	@Test
	public void listsNetworksGroupedAndSwitchesWifi() throws Exception {
		// Within a group, rows go by signal, strongest first: xiaoyu-hall (-50) before Shop (-70),
		// and Cafe (-60) before Home (-80).
		air("Cafe/0a:00:00:00:00:02/-60/coffee123", "xiaoyu-hall/0a:00:00:00:00:01/-50", "Shop/0a:00:00:00:00:03/-70",
				"Home/0a:00:00:00:00:04/-80/homepass1");
		// A router stubbed for Shop's BSSID and name moves Shop into the 推荐WiFi group; the wait is
		// for that move, seen as [Shop] followed by 普通.
		stub("/stub/router?bssid=0a:00:00:00:00:03&ssid=Shop");
		ConnectActivity c = start();
		waitFor(() -> rows(c).contains("[Shop] 普通"));
		shot(main, "network-list");
		assertEquals("推荐WiFi [xiaoyu-hall] [Shop] 普通WiFi [Cafe] [Home]", rows(c));

		touch(c.findViewById(R.id.navigationbar), -22, 22);
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		shot(menu.getContentView(), "network-menu");
		touch(menu.getContentView(), -60, 105); // the switch
		waitFor(() -> !wifi().isWifiEnabled() && c.findViewById(R.id.openwifiview).getVisibility() == View.VISIBLE);
		shot(main, "network-off");
		// Tapping the panel shown while the radio is off turns it back on and brings the list
		// back.
		tapDrawn(c.findViewById(R.id.openwifiview));
		waitFor(() -> wifi().isWifiEnabled() && c.findViewById(R.id.listitem).getVisibility() == View.VISIBLE);

		// A new air replaces the old one: Shop, Home and xiaoyu-hall are gone, and Park (-55)
		// ranks above Cafe (-60).
		air("Cafe/0a:00:00:00:00:02/-60/coffee123", "Park/0a:00:00:00:00:05/-55");
		touch(c.findViewById(R.id.navigationbar), -22, 22);
		touch(menu.getContentView(), -60, 155); // refresh
		// With no recommended network, the 推荐WiFi heading is left out.
		assertEquals("普通WiFi [Park] [Cafe]", rows(c));
	}

	/** Open and secured networks; their Internet: behind a portal, a plain line, none. */
	@Test
	public void connectsAndChecksInternet() throws Exception {
		air("Cafe/0a:00:00:00:00:02/-60/coffee123", "Shop/0a:00:00:00:00:03/-70");
		ConnectActivity c = start();
		tapRow(c, "Shop");
		waitFor(() -> state(c) == 8);
		// Joining moves Shop into a 已连接的WiFi group at the top, and Cafe stays under 普通WiFi.
		assertEquals("已连接的WiFi [Shop] 普通WiFi [Cafe]", rows(c));
		shot(main, "network-portal");

		line("open");
		tapRow(c, "Cafe");
		Dialog d = dialog();
		shot(d.getWindow().getDecorView(), "network-password");
		((EditText) d.findViewById(R.id.wifi_pwd_edit)).setText("cof");
		// Three characters are refused with a toast and the dialog stays open; the nine-character
		// password then passes and closes it.
		d.findViewById(R.id.ok_pwd_btn).performClick();
		assertEquals("密码不能少于6位", toast());
		((EditText) d.findViewById(R.id.wifi_pwd_edit)).setText("coffee123");
		d.findViewById(R.id.ok_pwd_btn).performClick();
		assertFalse(d.isShowing());
		waitFor(() -> rows(c).startsWith("已连接的WiFi [Cafe]") && state(c) == 7);
		shot(main, "network-online");

		// With no line, the same open network now ends in a different state than at the start of
		// the test.
		line("none");
		tapRow(c, "Shop");
		waitFor(() -> rows(c).startsWith("已连接的WiFi [Shop]") && state(c) == 9);
		shot(main, "network-nointernet");
	}

	@Test
	public void detailsAndForgetsANetwork() throws Exception {
		air("Cafe/0a:00:00:00:00:02/-60/coffee123");
		ConnectActivity c = start();
		connect(c, "Cafe", "coffee123");
		waitFor(() -> state(c) == 8);
		list(c, R.id.listitem).getChildAt(2).findViewById(R.id.detail).performClick(); // the header, the title, Cafe
		Home_wifi_detailActivity d = next(Home_wifi_detailActivity.class);
		shot(d, "network-detail");
		assertTrue(texts(d.getWindow().getDecorView()), texts(d.getWindow().getDecorView()).matches(
				".*\"Cafe\" .*已连接 .*\\d+% .*72Mbps .*WPA2 .*127.0.0.1 .*"));
		d.findViewById(R.id.forget_wifipwd_btn).performClick();
		back(d);
		// Forgetting drops Cafe back under 普通WiFi and leaves no saved configuration in the
		// WifiManager.
		waitFor(() -> rows(c).equals("普通WiFi [Cafe]"));
		assertTrue(wifi().getConfiguredNetworks().isEmpty());
	}

	@Test
	public void notificationShowsTheNetworkAndSwitchesWifi() throws Exception {
		air("Shop/0a:00:00:00:00:03/-70");
		ConnectActivity c = start();
		tapRow(c, "Shop");
		waitFor(() -> state(c) == 8);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's RemoteViews are inflated to read their texts; 963 is the id the test
		// reads the notification under.
		View n = shadowOf(nm).getNotification(963).contentView.apply(app(), null);
		assertEquals("Shop 已连接，需要认证 关闭WiFi ", texts(n));
		shot(n, "network-notification");
		line("open"); // the portal passed
		// StartInternet probes again without a row tap, so the new line state reaches both the
		// screen and the notification.
		c.StartInternet();
		waitFor(() -> state(c) == 7);
		assertEquals("Shop 正在上网 关闭WiFi ", texts(shadowOf(nm).getNotification(963).contentView.apply(app(), null)));
		// The click goes to the inflated copy n, whose button still fires the notification's
		// action and turns the radio off.
		n.findViewById(R.id.bt_wifihold).performClick();
		waitFor(() -> !wifi().isWifiEnabled());
		assertTrue(texts(shadowOf(nm).getNotification(963).contentView.apply(app(), null)).startsWith("WiFi已关闭"));
	}

	/** Replies of 500 and above are logged, the newest three kept; the next start sends the log and clears it. */
	@Test
	public void errorLogKeepsTheNewestThreeAndIsSentAtTheNextStart() throws Exception {
		air("Shop/0a:00:00:00:00:03/-70");
		ConnectActivity c = start();
		String me = new DeviceUtil(app()).getUniqueSign();
		line("none");
		tapRow(c, "Shop"); // its probe answers 504: the first error
		waitFor(() -> newestError() > 0);
		long first = newestError();
		// Four errors in all, the first plus three from the loop; since only the newest three are
		// kept, the oldest kept entry is newer than first.
		for (int n = 2; n <= 4; n++) {
			long last = newestError();
			// The pause keeps each error's time distinct, so newestError can tell a new entry from
			// the last one.
			Thread.sleep(5);
			c.StartInternet(); // probes again: one more 504
			waitFor(() -> newestError() > last);
		}
		String log = setting().getExceptionInfo();
		List<AppError> kept = AppError.parseAppErrors(log);
		assertEquals(3, kept.size());
		assertTrue(kept.get(0).getException() > first && kept.get(0).getErrorCode() == 504);

		start();
		// The new start sends the stored log and clears it; the test waits for the clearing.
		waitFor(() -> setting().getExceptionInfo() == null);
		assertEquals(List.of(log), sentLogs(me));
		start(); // nothing stored, nothing sent
		// The pause and the idle give a second upload time to happen, so the count staying at 1
		// shows none was made.
		Thread.sleep(500);
		idle();
		assertEquals(1, sentLogs(me).size());
	}

	static long newestError() {
		// Entries are oldest first, so the last one is the newest; no log gives 0, which is below
		// any recorded time.
		String log = setting().getExceptionInfo();
		List<AppError> e = log == null ? List.of() : AppError.parseAppErrors(log);
		return e.isEmpty() ? 0 : e.get(e.size() - 1).getException();
	}

	static List<String> sentLogs(String client) throws Exception {
		// Only reports whose client matches the device's unique sign are kept, in the order the
		// stub lists them.
		JSONArray all = new JSONObject(stub("/stub/reports?kind=error_log")).getJSONArray("data");
		List<String> logs = new ArrayList<String>();
		for (int i = 0; i < all.length(); i++)
			if (client.equals(all.getJSONObject(i).getString("client")))
				logs.add(all.getJSONObject(i).getString("errors"));
		return logs;
	}

	/** The node lookup runs on the screen's first resume, not on every resume. */
	@Test
	public void nodeLookupNotOnEveryResume() throws Exception {
		start();
		Setting s = setting();
		waitFor(() -> "xy-node-1".equals(s.getProxyNode()));
		// Waiting and idling after the first lookup lets any late work finish, so the later check
		// sees only what the resume does.
		Thread.sleep(1000);
		idle();
		s.setProxyNode("node-before");
		tabs.pause().resume();
		Thread.sleep(1000);
		idle();
		assertEquals("node-before", s.getProxyNode());
	}
}
