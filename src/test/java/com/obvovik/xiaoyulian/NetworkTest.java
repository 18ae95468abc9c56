package com.obvovik.xiaoyulian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.obvovik.xiaoyulian.ui.MainTabActivity;
import com.obvovik.xiaoyulian.ui.Notification_tip;
import com.obvovik.xiaoyulian.ui.home.ConnectActivity;

/** The network tab's tests: the phone's Wi-Fi radio is the Radio below; the routers' back-end is the stand-in server. */
@Config(shadows = { ShadowSdkSandboxActivityAuthority.class, NetworkTest.Radio.class })
public abstract class NetworkTest extends AppTest {

	/**
	 * Host adaptation: the Wi-Fi radio and the access points in the air. Robolectric's WifiManager keeps the
	 * scan list and the connection; this radio joins a network only with the access point's key, and sends the
	 * broadcasts Android sends when the radio or the connection changes.
	 */
	@Implements(WifiManager.class)
	public static class Radio extends ShadowWifiManager {
		static final Map<String, String> KEYS = new HashMap<String, String>();

		@Implementation
		protected boolean reconnect() {
			if (!super.reconnect())
				return false;
			WifiInfo info = getConnectionInfo();
			WifiConfiguration c = getWifiConfiguration(info.getNetworkId());
			String ssid = c.SSID.replace("\"", ""), key = KEYS.get(ssid);
			ScanResult ap = null;
			for (ScanResult r : getScanResults())
				if (r.SSID.equals(ssid))
					ap = r;
			if (ap == null || key != null && !("\"" + key + "\"").equals(c.preSharedKey))
				return disconnect();
			ShadowWifiInfo s = Shadow.extract(info);
			s.setBSSID(ap.BSSID);
			s.setRssi(ap.level);
			s.setLinkSpeed(72);
			s.setInetAddress(java.net.InetAddress.getLoopbackAddress()); // the address the stand-in sees
			send(NetworkInfo.DetailedState.CONNECTED);
			return true;
		}

		@Implementation
		protected boolean disconnect() {
			setConnectionInfo(ShadowWifiInfo.newInstance());
			send(NetworkInfo.DetailedState.DISCONNECTED);
			return true;
		}

		@Implementation
		protected boolean setWifiEnabled(boolean on) {
			super.setWifiEnabled(on);
			if (!on)
				setConnectionInfo(ShadowWifiInfo.newInstance());
			app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
					on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
			return true;
		}

		private void send(NetworkInfo.DetailedState state) {
			NetworkInfo n = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
					state == NetworkInfo.DetailedState.CONNECTED);
			app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, n));
		}
	}

	MainTabActivity main;
	org.robolectric.android.controller.ActivityController<MainTabActivity> tabs;

	/**
	 * Each test runs on a phone of its own (its ANDROID_ID names the device to the stand-in); the app's singletons start anew.
	 * DeviceUtil reads the id through Settings.System, which Android answers from Secure and Robolectric does not, so it
	 * is put there; the device singleton is set at once, so that a thread left from the test before cannot make it with
	 * its own context.
	 */
	@Before
	public void phone() {
		android.provider.Settings.System.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "phone" + System.nanoTime());
		ReflectionHelpers.setStaticField(Notification_tip.class, "mNotification", null);
		ReflectionHelpers.setStaticField(com.obvivex.openapi2.DeviceUtil.class, "device", new com.obvivex.openapi2.DeviceUtil(app()));
		Radio.KEYS.clear();
	}

	static WifiManager wifi() {
		return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
	}

	/** Access points in range: "ssid/bssid/level" for open ones, "ssid/bssid/level/key" for WPA ones. */
	static void air(String... aps) {
		List<ScanResult> list = new ArrayList<ScanResult>();
		for (String ap : aps) {
			String[] a = ap.split("/");
			list.add(ShadowScanResult.newInstance(a[0], a[1], a.length > 3 ? "[WPA2-PSK-CCMP][ESS]" : "[ESS]",
					Integer.parseInt(a[2]), 2412));
			if (a.length > 3)
				Radio.KEYS.put(a[0], a[3]);
		}
		shadowOf(wifi()).setScanResults(list);
	}

	/** Puts this phone behind a line of the stand-in: open, none (down) or 302 (a portal that redirects with 302). */
	static void line(String line) throws Exception {
		stub("/stub/uplink?client=" + new com.obvivex.openapi2.DeviceUtil(app()).getUniqueSign() + "&line=" + line);
	}

	/** The app's start, the guide seen before: LoadActivity, then the tabs with the network tab open. */
	ConnectActivity start() throws Exception {
		tabs = launch();
		main = tabs.get();
		return (ConnectActivity) main.getLocalActivityManager().getActivity(ConnectActivity.class.getName());
	}

	/** The rows of the list as text: titles as they are, networks as their SSID in brackets. */
	static String rows(Activity a) {
		StringBuilder b = new StringBuilder();
		ListView l = list(a, R.id.listitem);
		for (int i = l.getHeaderViewsCount(); i < l.getCount(); i++) {
			Object o = l.getItemAtPosition(i);
			b.append(o instanceof ScanResult ? "[" + ((ScanResult) o).SSID + "]" : o).append(' ');
		}
		return b.toString().trim();
	}

	static void tapRow(Activity a, String ssid) {
		ListView l = list(a, R.id.listitem);
		for (int i = 0; i < l.getCount(); i++)
			if (l.getItemAtPosition(i) instanceof ScanResult && ((ScanResult) l.getItemAtPosition(i)).SSID.equals(ssid))
				l.performItemClick(null, i, i);
		idle();
	}

	/**
	 * Delivers the result of a screen that the current tab started, the way Android 15 does through ActivityGroup's
	 * dispatchActivityResult (Robolectric keeps no tab for it and takes a path that skips ActivityGroup).
	 */
	void back(Activity done) {
		Object t = ReflectionHelpers.callInstanceMethod(Shadow.extract(((android.app.ActivityThread) org.robolectric.RuntimeEnvironment
				.getActivityThread()).getInstrumentation()), "getTargetAndRequestCodeForIntent", ClassParameter.from(Intent.class, done.getIntent()));
		ReflectionHelpers.callInstanceMethod(main, "dispatchActivityResult", ClassParameter.from(String.class, main.getLocalActivityManager().getCurrentId()),
				ClassParameter.from(int.class, ReflectionHelpers.getField(t, "requestCode")), ClassParameter.from(int.class, shadowOf(done).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(done).getResultIntent()), ClassParameter.from(android.app.ComponentCaller.class, null),
				ClassParameter.from(String.class, "result"));
		idle();
	}

	/** Connects to a secured network through the password dialog. */
	static void connect(Activity c, String ssid, String key) {
		tapRow(c, ssid);
		((EditText) dialog().findViewById(R.id.wifi_pwd_edit)).setText(key);
		dialog().findViewById(R.id.ok_pwd_btn).performClick();
	}

	/** A finger's tap at (x, y) of the view, in dp from its left/top edge, or from its right/bottom edge if negative. */
	static void touch(View v, float xdp, float ydp) {
		float d = v.getResources().getDisplayMetrics().density;
		tapAt(v, xdp < 0 ? v.getWidth() + xdp * d : xdp * d, ydp < 0 ? v.getHeight() + ydp * d : ydp * d);
	}

	/** Taps the middle of the button that a view of the app drew into its field rectF. */
	static void tapDrawn(View v) {
		android.graphics.RectF r = ReflectionHelpers.getField(v, "rectF");
		tapAt(v, r.centerX(), r.centerY());
	}

	static int state(ConnectActivity c) {
		return ReflectionHelpers.getField(c, "state");
	}

	/** The logged-in user buys membership service id with a balance the stand-in gives, the way the app pays: order, then the SDK's payment. */
	static void member(long id) throws Exception {
		stub("/stub/balance?uid=" + uid() + "&amount=100");
		org.json.JSONObject o = new org.json.JSONObject(call("http://bc.service.example/api2/product/order/service", "-",
				"product_id=" + id + "&auto_pay=false&time_add_type=1&amount=1")).getJSONObject("data");
		org.junit.Assert.assertEquals(200, payments().pay(String.valueOf(id), o.getString("id"), o.getString("payArgs"), o.getString("payCallback"),
				o.getDouble("needPay"), 1, null).status);
	}

	/** Another phone of the same user goes online through the portal: probe, startnetwork, the router's callback. */
	static void otherPhoneOnline(String client) throws Exception {
		String portal = call("http://www.baidu.com/", client, null);
		Map<String, String> q = new HashMap<String, String>();
		com.obvovik.util.UrlParseUtils.parseParameters(q, portal.split("\\?")[1], "UTF-8");
		org.json.JSONObject r = new org.json.JSONObject(call("http://api.portal.example/api2/client/startnetwork", client, "gw_id="
				+ q.get("gw_id") + "&gw_port=" + q.get("gw_port") + "&gw_address=" + q.get("gw_address") + "&mac=" + q.get("mac")));
		call(r.getJSONObject("data").getString("url"), client, null);
	}
}
