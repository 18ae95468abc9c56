/*
 * Runs the Xiaoyu session on one open access point, from log-in through the portal to online and
 * back. loggedInWithoutMembership sets the fields c and header and must run first in each test;
 * every test then buys membership 101 with member and taps the header's connect spot. state(c) is
 * read by reflection: 6 after log-in without membership or after disconnecting, and 5 while
 * online. probe asks for a page as this phone and shows whether the line lets it through
 * ("online") or sends it to the portal ("gw_id=").
 */
package com.obvovik.xiaoyulian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.obvivex.openapi2.DeviceUtil;
import com.obvovik.xiaoyulian.ui.home.ConnectActivity;
import com.obvovik.xiaoyulian.ui.user.PersonInformationActivity;
import com.obvovik.xiaoyulian.ui.user.packages.PackageBuyActivity;

/** The Xiaoyu session through the portal, and its rules. */
public class NetworkSessionTest extends NetworkTest {

	/**
	 * Set by loggedInWithoutMembership; null until it runs.
	 */
	ConnectActivity c;
	View header;

	/** On a Xiaoyu network: the log-in prompt, log-in, then (no membership) the join dialog. */
	void loggedInWithoutMembership() throws Exception {
		// Three parts and no key make an open network, so tapping its row brings no password
		// dialog.
		air("xiaoyu-hall/0a:00:00:00:00:01/-50");
		// nanoTime modulo 1e9 gives each run a new account name; it has no phone number.
		String name = account("net" + System.nanoTime() % 1000000000L, PW, "");
		c = start();
		header = ReflectionHelpers.getField(c, "headerView");
		tapRow(c, "xiaoyu-hall");
		waitFor(() -> shown().contains("WiFi已连接，需登录才能上网"));
		shot(dialog().getWindow().getDecorView(), "network-login");
		// The prompt's button opens the login screen, which logIn fills in.
		dialog().findViewById(R.id.operate).performClick();
		logIn(null, name, PW);
		waitFor(() -> shown().contains("加入小娱WiFi会员"));
		assertEquals(6, state(c));
	}

	String probe() throws Exception {
		return call("http://www.baidu.com/", new DeviceUtil(app()).getUniqueSign(), null);
	}

	@Test
	public void logInJoinThenOnlineAsMemberAndDisconnect() throws Exception {
		loggedInWithoutMembership();
		shot(dialog().getWindow().getDecorView(), "network-join");
		dialog().findViewById(R.id.operate).performClick();
		// The join button only opens the purchase screen; member then buys directly through the
		// server.
		assertEquals(PackageBuyActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		member(101);
		// 50 dp in from the header's right edge and 50 dp down is the connect spot; the same spot
		// disconnects later.
		touch(header, -50, 50); // 连接
		waitFor(() -> state(c) == 5 && "初级会员".equals(ReflectionHelpers.getField(header, "menber")));
		shot(main, "network-session-online");
		assertTrue(probe().contains("online"));

		touch(header, -50, 50); // 断开
		waitFor(() -> shown().contains("您确定要断开网络吗？"));
		dialog().findViewById(R.id.operate).performClick();
		waitFor(() -> state(c) == 6);
		assertTrue(probe().contains("gw_id="));
		shot(main, "network-offline");
	}

	@Test
	public void tooManyDevicesOffersToReplaceOne() throws Exception {
		loggedInWithoutMembership();
		member(101); // one device at a time
		String other = "phone" + System.nanoTime();
		otherPhoneOnline(other);
		touch(header, -50, 50);
		waitFor(() -> shown().contains("你已有1个设备在线"));
		shot(dialog().getWindow().getDecorView(), "network-devices");
		// The replace button is found by its text; if none matches, replace stays null and the
		// click fails the test.
		android.widget.Button replace = null;
		for (View v : dialog().getWindow().getDecorView().getTouchables())
			if (v instanceof android.widget.Button && "替换此设备".equals(((android.widget.Button) v).getText().toString()))
				replace = (android.widget.Button) v;
		replace.performClick();
		waitFor(() -> state(c) == 5 && shown().contains("已将设备"));
		assertTrue(probe().contains("online"));
		// The replaced phone is sent back to the portal.
		assertTrue(call("http://www.baidu.com/", other, null).contains("gw_id="));
	}

	/** Logging out stops the heartbeat (no "登录已失效" toasts follow); every tab, 发现 too, stays alive. */
	@Test
	public void logOutStopsTheHeartbeat() throws Exception {
		loggedInWithoutMembership();
		member(101);
		touch(header, -50, 50);
		waitFor(() -> state(c) == 5);
		// Opening every tab first means the check after logging out covers all of them.
		for (int item : new int[] { R.id.item1, R.id.item2, R.id.item3, R.id.item4 })
			tab(main, item);
		// After the loop the current tab is item4's screen, whose user name opens the account
		// screen.
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.PersonUpdate_UserName).performClick();
		PersonInformationActivity info = next(PersonInformationActivity.class);
		info.findViewById(R.id.loginout).performClick();
		waitFor(info::isFinishing);
		ShadowToast.reset();
		// Three rounds of idling with pauses leave room for a heartbeat that was still running to
		// post a toast.
		for (int i = 0; i < 3; i++) {
			idle(30);
			Thread.sleep(300);
			idle();
		}
		assertNull(toast());
		Activity find = tab(main, R.id.item2);
		shot(main, "network-find-after-logout");
		assertFalse(find.isFinishing());
		assertTrue(texts(row(list(find, R.id.lv_find), 2)).contains("导航"));
	}

	/** Also: the session starts behind a router that redirects with 302. */
	@Test
	public void heartbeatShowsALostSession() throws Exception {
		loggedInWithoutMembership();
		member(101);
		// The session must start behind a portal that redirects with 302.
		line("302");
		touch(header, -50, 50);
		waitFor(() -> state(c) == 5);
		// The server ends the membership, so the next heartbeat finds the session lost and the
		// header shows why.
		stub("/stub/expire?uid=" + uid());
		idle(30);
		waitFor(() -> state(c) == 6);
		assertEquals("会员已到期，请开通会员后上网", ReflectionHelpers.getField(header, "msg"));
		shot(main, "network-lost");
	}
}
