/*
 * Checks the settings screen reached from the user tab. A Wi-Fi-enabled broadcast puts up
 * notification 963, and the notification switch then turns off the stored setting, the
 * application's flag and that notification; a second tap turns the setting back on. Help opens the
 * guide, and check opens CheckInternetActivity.
 */
package com.obvovik.xiaoyulian;

import static com.obvovik.xiaoyulian.UserHubTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import com.obvovik.xiaoyulian.application.XYApplication;
import com.obvovik.xiaoyulian.ui.CheckInternetActivity;
import com.obvovik.xiaoyulian.ui.MainTabActivity;
import com.obvovik.xiaoyulian.ui.user.about.GuideActivity;
import com.obvovik.xiaoyulian.ui.user.about.SettingActivity;

/** The settings screen of the user tab. */
public class SettingTest extends AppTest {

	@Test
	public void notificationSwitchHelpAndCheck() throws Exception {
		ActivityController<MainTabActivity> c = main();
		// the radio comes on, as Android reports it; the network tab shows the ongoing notification
		app().sendBroadcast(new android.content.Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted as a result of the broadcast, so it is polled for rather than
		// expected at once.
		waitFor(() -> shadowOf(nm).getNotification(963) != null);
		hub(c).findViewById(R.id.settingItem).performClick();
		SettingActivity s = next(SettingActivity.class);
		shot(s, "about-setting");
		assertTrue(setting().getIsShowNotification());
		tap(s.findViewById(R.id.sv_shownotification));
		assertFalse(setting().getIsShowNotification());
		assertFalse(((XYApplication) app()).blIsShowNotification);
		assertNull(shadowOf(nm).getNotification(963));
		shot(s, "about-setting-off");
		tap(s.findViewById(R.id.sv_shownotification));
		assertTrue(setting().getIsShowNotification());

		s.findViewById(R.id.help).performClick();
		GuideActivity g = next(GuideActivity.class);
		android.view.View last = StartTest.lastPage(g);
		shot(g, "about-help");
		tap(last);
		// Opened from settings, the guide's last button only finishes it; on a first start the
		// same button leads on to the main tabs.
		assertTrue(g.isFinishing());
		assertNull(shadowOf(app()).getNextStartedActivity());

		s.findViewById(R.id.check).performClick();
		next(CheckInternetActivity.class);
	}
}
