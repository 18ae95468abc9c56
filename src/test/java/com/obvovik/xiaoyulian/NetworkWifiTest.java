package com.obvovik.xiaoyulian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.obvovik.xiaoyulian.ui.home.ConnectActivity;
import com.obvovik.xiaoyulian.ui.home.JpOpenWiFiView;

/** J1, J2: the nearby networks, the radio switch, connecting. */
public class NetworkWifiTest extends NetworkTest {

	@Test
	public void j1ListsNetworksGroupedAndSwitchesWifi() throws Exception {
		air("Cafe/0a:00:00:00:00:02/-60/coffee123", "xiaoyu-hall/0a:00:00:00:00:01/-50", "Shop/0a:00:00:00:00:03/-70",
				"Home/0a:00:00:00:00:04/-80/homepass1");
		stub("/stub/router?bssid=0a:00:00:00:00:03&ssid=Shop");
		ConnectActivity c = start();
		waitFor(() -> rows(c).contains("[Shop] 普通"));
		shot(main, "ISSUE4-j1-list");
		assertEquals("推荐WiFi [xiaoyu-hall] [Shop] 普通WiFi [Cafe] [Home]", rows(c));

		touch(c.findViewById(R.id.navigationbar), -22, 22);
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		shot(menu.getContentView(), "ISSUE4-j1-menu");
		touch(menu.getContentView(), -60, 105); // the switch
		waitFor(() -> !wifi().isWifiEnabled() && c.findViewById(R.id.openwifiview).getVisibility() == View.VISIBLE);
		shot(main, "ISSUE4-j1-off");
		tapDrawn(c.findViewById(R.id.openwifiview));
		waitFor(() -> wifi().isWifiEnabled() && c.findViewById(R.id.listitem).getVisibility() == View.VISIBLE);

		air("Cafe/0a:00:00:00:00:02/-60/coffee123", "Park/0a:00:00:00:00:05/-55");
		touch(c.findViewById(R.id.navigationbar), -22, 22);
		touch(menu.getContentView(), -60, 155); // refresh
		assertEquals("普通WiFi [Park] [Cafe]", rows(c));
	}

	@Test
	public void j2ConnectsOpenAndSecuredNetworks() throws Exception {
		air("Cafe/0a:00:00:00:00:02/-60/coffee123", "Shop/0a:00:00:00:00:03/-70");
		ConnectActivity c = start();
		tapRow(c, "Shop");
		waitFor(() -> state(c) == 8);
		assertEquals("已连接的WiFi [Shop] 普通WiFi [Cafe]", rows(c));
		shot(main, "ISSUE4-j2-open");

		tapRow(c, "Cafe");
		Dialog d = dialog();
		shot(d.getWindow().getDecorView(), "ISSUE4-j2-password");
		((EditText) d.findViewById(R.id.wifi_pwd_edit)).setText("cof");
		d.findViewById(R.id.ok_pwd_btn).performClick();
		assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.wifi_pwd_edit)).setText("coffee123");
		d.findViewById(R.id.ok_pwd_btn).performClick();
		waitFor(() -> rows(c).startsWith("已连接的WiFi [Cafe]") && state(c) == 8);
		assertFalse(d.isShowing());
	}
}
