package com.obvovik.xiaoyulian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.obvovik.util.MobileAppHelper;
import com.obvovik.util.lt.PreventFastClickUtil;
import com.obvovik.util.lt.SystemUtil;
import com.obvovik.xiaoyulian.model.IntegralTaskInfo;
import com.obvovik.xiaoyulian.share.SinaWeiboActivity;
import com.obvovik.xiaoyulian.share.WXShareUtil;
import com.obvovik.xiaoyulian.share.activity_invitefriends;
import com.obvovik.xiaoyulian.ui.MainTabActivity;
import com.obvovik.xiaoyulian.ui.activity.activity_integraltask;
import com.obvovik.xiaoyulian.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/** The shares of the tasks screen and inviting friends, with the WeChat, QQ and Weibo stand-ins. */
@Config(instrumentedPackages = "com.obvovik.util.lt", shadows = ShareTest.ShadowSystemUtil.class)
public class ShareTest extends AppTest {

	static final String CREDITED = "您已经成功获取积分！", ALREADY = "您今天已经获得该任务的积分！";

	/** Host adaptation: QQShareUtil looks for QQ's data directory; on the host the package manager says. */
	@Implements(SystemUtil.class)
	public static class ShadowSystemUtil {
		@Implementation
		protected static boolean isInstallByread(String packageName) {
			return new MobileAppHelper(app()).isMobile_spExist(packageName);
		}
	}

	@Before
	public void freshStatics() throws Exception {
		// the app's statics outlive a test: the Application WXShareUtil keeps, the last tap's time on the old clock
		Field f = WXShareUtil.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		f = PreventFastClickUtil.class.getDeclaredField("lastClickTime");
		f.setAccessible(true);
		f.setLong(null, 0);
	}

	/** After the app starts, a new account logs in from the user tab, then discover tab, "任务": the tasks screen. */
	static activity_integraltask tasks(String name) throws Exception {
		account(name, PW, "");
		MainTabActivity main = launch().get();
		tab(main, R.id.item4).findViewById(R.id.PersonUpdate_UserName).performClick();
		logIn(null, name, PW);
		clickRow(list(tab(main, R.id.item2), R.id.lv_find), 1, R.id.rl_find);
		activity_integraltask tasks = next(activity_integraltask.class);
		ListView list = (ListView) tasks.findViewById(R.id.lv_task);
		waitFor(() -> list.getAdapter().getCount() > 0);
		return tasks;
	}

	/** A tap a second after the last one (faster taps are refused). */
	static void press(View v) {
		idle(1);
		v.performClick();
	}

	/** Taps "领取" on the task of this type. */
	static void task(activity_integraltask a, int type) throws Exception {
		ListView lv = (ListView) a.findViewById(R.id.lv_task);
		int i = 0;
		while (((IntegralTaskInfo) lv.getAdapter().getItem(i)).getType() != type)
			i++;
		press(lv.getAdapter().getView(i, null, lv).findViewById(R.id.bt_gettask));
	}

	/** WeChat answers through the app's WXEntryActivity. */
	static void wechat() {
		assertTrue(next(WXEntryActivity.class).isFinishing());
	}

	/** Weibo's share screen, which the Weibo client answers with a new intent. */
	static SinaWeiboActivity weibo() throws Exception {
		ActivityController<SinaWeiboActivity> c = open(SinaWeiboActivity.class);
		Intent[] answer = new Intent[1];
		waitFor(() -> (answer[0] = shadowOf(app()).getNextStartedActivity()) != null);
		c.newIntent(answer[0]);
		return c.get();
	}

	/** The server's answer to a credited task, as the tasks screen shows it; closes it. */
	static String reply() throws Exception {
		waitFor(() -> !dialogText().isEmpty());
		String text = dialogText();
		dialog().dismiss();
		return text;
	}

	@Test
	public void inviteFriendsBySmsQqAndWeChat() throws Exception {
		activity_integraltask tasks = tasks("invite1");
		task(tasks, 3);
		activity_invitefriends invite = next(activity_invitefriends.class);
		shot(invite, "share-invite");

		press(invite.findViewById(R.id.ll_sms));
		Intent sms = shadowOf(app()).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		String uid = String.valueOf(uid());
		assertTrue(sms.getStringExtra("sms_body").startsWith(app().getString(R.string.str_share_smstext)));
		assertTrue(sms.getStringExtra("sms_body").endsWith(uid));

		install("com.tencent.mqq", null);
		press(invite.findViewById(R.id.ll_qq));
		waitFor(() -> "分享成功！".equals(toast()));
		assertFalse(Tencent.lastToQzone);
		assertEquals(app().getString(R.string.str_share_url), Tencent.lastParams.getString("targetUrl"));

		install("com.tencent.mm", null);
		press(invite.findViewById(R.id.ll_wx));
		wechat();
		assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);
		assertEquals(app().getString(R.string.str_share_success), toast());

		// the share to a friend is not taken for the moments task, which is still to be had today
		for (Intent sent : shadowOf(app()).getBroadcastIntents())
			assertNotEquals("action_share_success_wx", sent.getAction());
		task(tasks, 5);
		wechat();
		assertEquals(CREDITED, reply());
	}

	/** Shares to Weibo, WeChat moments and QZone: only a completed one earns, and only once a day. */
	@Test
	public void sharesEarnPointsWhenCompletedOnceADay() throws Exception {
		activity_integraltask tasks = tasks("share2");
		shot(tasks, "share-tasks");
		task(tasks, 6);
		waitFor(() -> "您还没有安装QQ哦！".equals(toast()));

		install("com.tencent.mm", null);
		WXAPIFactory.nextErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		task(tasks, 5);
		wechat();
		assertEquals(app().getString(R.string.str_share_canceled), toast());

		install("com.sina.weibo", null);
		WeiboShareSDK.nextErrCode = 1;
		task(tasks, 4);
		weibo();
		assertEquals(app().getString(R.string.str_share_canceled), toast());

		install("com.tencent.mqq", null);
		Tencent.nextCancel = true;
		task(tasks, 6);
		waitFor(() -> !Tencent.nextCancel);

		// another app's broadcast under the share actions earns nothing either
		app().createPackageContext("com.sina.weibo", 0).sendBroadcast(new Intent("action_share_success_sina"));
		idle();
		Thread.sleep(1000);
		idle();
		assertEquals("", dialogText());

		// none of those earned anything: the first completed shares do, a second one the same day doesn't
		task(tasks, 4);
		assertTrue(weibo().isFinishing());
		assertEquals(CREDITED, reply());
		task(tasks, 5);
		wechat();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);
		assertEquals(CREDITED, reply());
		task(tasks, 6);
		assertEquals(CREDITED, reply());
		assertTrue(Tencent.lastToQzone);
		task(tasks, 5);
		wechat();
		assertEquals(ALREADY, reply());
	}
}
