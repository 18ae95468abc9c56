/*
 * Drives a push notification into PushOpenWithThirdAppActivity and checks what its go button does
 * in three cases. If the companion app is running, it is started directly. If it is installed but
 * not listed as a task, it is reached by a broadcast. If it is missing, it is downloaded and
 * handed to the package installer. open() fires the notification and waits until the screen shows
 * its text and picture, and actions() reads back from the server which actions were reported for
 * the message. Each test uses its own pid, so one test's reports never match another's filter.
 */
package com.obvovik.xiaoyulian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import com.obvovik.xiaoyulian.push.PushOpenWithThirdAppActivity;

/** A push message opened from its notification; its button opens the companion app or installs it. */
public class PushTest extends AppTest {

	/** With the app started from LoadActivity, the user opens a push notification: its screen shows the text and the picture. */
	static PushOpenWithThirdAppActivity open(String pid) throws Exception {
		launch();
		// Id 42 and command 10 are what handedOn() later sees as "42/10"; the pid is what
		// actions() filters the reports by.
		JPushInterface.openNotification(app(), "小娱乐", "新片上线，快去看看",
				"{\"id\":\"42\",\"command\":10,\"img\":\"http://cdn.example/img/film-1.png\",\"pid\":\"" + pid + "\"}");
		idle();
		PushOpenWithThirdAppActivity push = next(PushOpenWithThirdAppActivity.class);
		assertEquals("新片上线，快去看看", text(push, R.id.txt_desc));
		// The picture arrives after the screen is shown, so the button's background is polled
		// instead of asserted.
		waitFor(() -> push.findViewById(R.id.btn_pic).getBackground() != null);
		return push;
	}

	/** What the stand-in was told the user did with this message (the reports travel on their own threads). */
	static java.util.Set<String> actions(String pid) throws Exception {
		JSONArray all = new JSONObject(stub("/stub/reports?kind=pushapplog")).getJSONArray("data");
		// A TreeSet drops repeated reports and sorts the names, so callers can compare against a
		// fixed string such as "[installxiaoyule, openpushmsg]" in whatever order the reports came
		// in.
		java.util.Set<String> done = new java.util.TreeSet<String>();
		for (int i = 0; i < all.length(); i++)
			if (pid.equals(all.getJSONObject(i).getString("pid")))
				done.add(all.getJSONObject(i).getString("action"));
		return done;
	}

	@Test
	public void pushOpensTheRunningCompanionApp() throws Exception {
		ComponentName companion = new ComponentName(COMPANION, COMPANION + ".ui.LoadActivity");
		launcher(companion);
		running(companion);

		PushOpenWithThirdAppActivity push = open("p1");
		shot(push, "push");
		push.findViewById(R.id.btn_go).performClick();
		assertEquals(companion, shadowOf(app()).getNextStartedActivity().getComponent());
		assertEquals("42/10", handedOn());
		waitFor(() -> actions("p1").toString().equals("[installxiaoyule, openpushmsg]"));
	}

	@Test
	public void pushReachesACompanionThatTheTaskListHides() throws Exception {
		launcher(new ComponentName(COMPANION, COMPANION + ".ui.LoadActivity")); // installed, but no task of it is listed

		PushOpenWithThirdAppActivity push = open("p3");
		// The broadcast count before the click is the baseline; the loop polls every 100 ms until
		// a new broadcast appears and fails after 45 seconds.
		int sent = shadowOf(app()).getBroadcastIntents().size();
		push.findViewById(R.id.btn_go).performClick();
		for (long end = System.currentTimeMillis() + 45000; shadowOf(app()).getBroadcastIntents().size() == sent; Thread.sleep(100))
			assertTrue("timed out", System.currentTimeMillis() < end);
		assertEquals("42/10", handedOn());
	}

	@Test
	public void pushDownloadsAndInstallsAMissingCompanionApp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PushOpenWithThirdAppActivity push = open("p2");
		push.findViewById(R.id.btn_go).performClick();
		Dialog ask = dialog();
		assertEquals("您未安装小娱乐，是否立即安装？", ((TextView) ask.findViewById(R.id.intro)).getText().toString());
		ask.findViewById(R.id.upgrade).performClick();
		waitFor(push::isFinishing);
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must point at a file that was actually written, not an empty one.
		assertTrue(new File(install.getData().getPath()).length() > 0);
		waitFor(() -> actions("p2").toString().equals("[downcompletexiaoyule, downxiaoyule, openpushmsg]"));
	}
}
